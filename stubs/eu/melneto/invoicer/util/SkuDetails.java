/*
 * Stand-in for the in-app billing client.
 * No billing service runs here: every request answers that billing is unavailable,
 * and nothing is ever owned.
 */
package eu.melneto.invoicer.util;

public class SkuDetails {
    private String mPrice = "";

    public String getPrice() {
        return mPrice;
    }
}
