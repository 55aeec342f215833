/*
 * Stand-in for the in-app billing client.
 * No billing service runs here: every request answers that billing is unavailable,
 * and nothing is ever owned.
 */
package eu.melneto.invoicer.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
