/*
 * Resets the limit stored through DatabaseEngine to 0 and assembles the billing public key from
 * the pieces in ObjKey. It then starts IabHelper setup with that key and calls finish() right
 * away. If setup succeeds, an inventory query runs, and mGotInventoryListener checks the three
 * SKUs and writes a limit value through db.setLimit. A failed setup writes 0 again. onDestroy
 * disposes the helper and closes the database.
 */
package eu.melneto.invoicer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjKey;
import eu.melneto.invoicer.util.Base64;
import eu.melneto.invoicer.util.IabHelper;
import eu.melneto.invoicer.util.IabResult;
import eu.melneto.invoicer.util.Inventory;
import eu.melneto.invoicer.util.Purchase;

public class Validation extends Activity {
    /**
     * Product ids looked up in the inventory returned by the query.
     */
    static final String SKU_MONTHLY = "monthly_subscription";
    static final String SKU_YEARLY = "yearly_subscription";
    static final String SKU_UNLIMITED = "unlimited_access";
    boolean monthlySubscribed = false;
    boolean yearlySubscribed = false;
    boolean unlimitedSubscribed = false;
    DatabaseEngine db;
    IabHelper mHelper;
    /**
     * Of the three checks, the last write wins: if any one SKU is owned, the limit ends at 7007;
     * if none is owned, it ends at 1144, after two intermediate writes of 1154.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // mHelper is null once onDestroy has disposed it, so a late callback does nothing.
            if (mHelper == null) return;
            if (result.isFailure()) {
                Toast.makeText(getApplicationContext(), "Failed to query inventory: " + result.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            Purchase monthlySubscribePurchase = inventory.getPurchase(SKU_MONTHLY);
            monthlySubscribed = (monthlySubscribePurchase != null && verifyDeveloperPayload(monthlySubscribePurchase));
            Purchase yearlySubscribePurchase = inventory.getPurchase(SKU_YEARLY);
            yearlySubscribed = (yearlySubscribePurchase != null && verifyDeveloperPayload(yearlySubscribePurchase));
            Purchase unlimitedAccessPurchase = inventory.getPurchase(SKU_UNLIMITED);
            unlimitedSubscribed = (unlimitedAccessPurchase != null && verifyDeveloperPayload(unlimitedAccessPurchase));
            if (monthlySubscribed) db.setLimit(7007);
            else db.setLimit(1154);
            if (yearlySubscribed) db.setLimit(7007);
            else if (!monthlySubscribed) db.setLimit(1154);
            if (unlimitedSubscribed) db.setLimit(7007);
            else if (!monthlySubscribed && !yearlySubscribed) db.setLimit(1144);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        db = new DatabaseEngine(this);
        // Set before any billing callback arrives, so 0 stays if setup fails or no result comes.
        db.setLimit(0);
        // Reassemble the billing public key from its scrambled parts
        ObjKey ojk = new ObjKey();
        String[] skeys = ojk.getsKey();
        // Each of the six strings joins two pieces, and indices 0 to 11 are each used once, so
        // ObjKey must supply at least twelve pieces.
        String fir = skeys[7] + skeys[3];
        String sec = skeys[6] + skeys[5];
        String thi = skeys[1] + skeys[10];
        String four = skeys[0] + skeys[11];
        String fif = skeys[2] + skeys[4];
        String six = skeys[9] + skeys[8];
        String base64EncodedPublicKey = "";
        String[] ss = new String[]{fir, sec, thi, four, fif, six};
        // Reverses each joined string in place.
        for (int i = 0; i <= 5; i++) {
            ss[i] = (new StringBuilder(ss[i])).reverse().toString();
        }
        // The reversed strings are concatenated in a fixed order, base64-decoded, XORed with the
        // decoded key bytes and re-encoded. If any step throws, base64EncodedPublicKey keeps its
        // initial value.
        try {
            base64EncodedPublicKey = Base64.encode(
                    xorWithKey(
                            Base64.decode(ss[4] + ss[3] + ss[1] + ss[2] + ss[5] + ss[0]),
                            Base64.decode("Main")));
        } catch (Exception e) {
        }
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           if (!result.isSuccess()) {
                                               Toast.makeText(getApplicationContext(), "Problem setting up in-app billing: " + result.toString(), Toast.LENGTH_SHORT).show();
                                               // A failed setup returns the limit to 0.
                                               db.setLimit(0);
                                               return;
                                           }
                                           if (mHelper == null) return;
                                           // false requests purchases only, without extra SKU
                                           // details.
                                           mHelper.queryInventoryAsync(false, mGotInventoryListener);
                                       }
                                   });
        // The activity finishes immediately after starting setup; the null checks on mHelper in
        // the callbacks cover a result that arrives after onDestroy has nulled it.
        finish();
    }

    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * The key repeats cyclically over src; with 5 source bytes and a 2-byte key, source bytes 0 to
     * 4 use key bytes 0,1,0,1,0. An empty key with non-empty src throws ArithmeticException from
     * the modulo, which onCreate's catch absorbs.
     */
    private byte[] xorWithKey(byte[] src, byte[] key) {
        byte[] out = new byte[src.length];

        for (int i = 0; i < src.length; i++) {
            out[i] = (byte) (src[i] ^ key[i % key.length]);
        }
        return out;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the helper once and nulls it, which the callbacks test.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        db.close();
    }
}
