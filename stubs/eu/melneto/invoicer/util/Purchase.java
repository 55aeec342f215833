/*
 * Stand-in for the in-app billing client.
 * No billing service runs here: every request answers that billing is unavailable,
 * and nothing is ever owned.
 */
package eu.melneto.invoicer.util;

public class Purchase {
    private String mSku = "";

    public String getSku() {
        return mSku;
    }
}
