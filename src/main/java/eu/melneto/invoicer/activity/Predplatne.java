/*
 * Offers three paid options, a monthly and a yearly subscription and a one-time unlimited
 * purchase, through the IabHelper billing wrapper. onCreate wires the three buttons, builds the
 * public key from pieces supplied by ObjKey, starts the helper's setup and, once setup succeeds,
 * queries inventory asynchronously. The inventory callback marks each option as already active or
 * shows its price on its button. A purchase launched from a button reports back through
 * mPurchaseFinishedListener, which updates that button and calls setLim; onActivityResult must
 * forward results to the helper for that callback to fire.
 */
package eu.melneto.invoicer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjKey;
import eu.melneto.invoicer.util.Base64;
import eu.melneto.invoicer.util.IabHelper;
import eu.melneto.invoicer.util.IabResult;
import eu.melneto.invoicer.util.Inventory;
import eu.melneto.invoicer.util.Purchase;

import java.util.Arrays;

public class Predplatne extends AppCompatActivity {
    /**
     * Set from the inventory query and again on a successful purchase of the matching SKU.
     */
    boolean monthlySubscribed = false;
    boolean yearlySubscribed = false;
    boolean unlimitedSubscribed = false;
    DatabaseEngine db;

    /**
     * True from launching a purchase flow until mPurchaseFinishedListener runs; while set, further
     * button presses launch nothing, so only one flow is open at a time.
     */
    boolean asyncOpearate = false;

    Button mesicne;
    Button rocne;
    Button unlimited;

    // SKUs for configured subscriptions
    static final String SKU_MONTHLY = "monthly_subscription";
    static final String SKU_YEARLY = "yearly_subscription";
    static final String SKU_UNLIMITED = "unlimited_access";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 7007;

    // The helper object
    IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predplatne);
        db = new DatabaseEngine(this);

        mesicne = (Button) findViewById(R.id.button_act_predplatne_mesicnebuy);
        rocne = (Button) findViewById(R.id.button_act_predplatne_rocnebuy);
        unlimited = (Button) findViewById(R.id.button_act_predplatne_ultimate);

        mesicne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMonthlySubBtnClicked(view);
            }
        });
        rocne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onYearlySubBtnClicked(view);
            }
        });
        unlimited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUnlimitedSubBtnClicked(view);
            }
        });

        // Twelve pieces from ObjKey are paired into six strings; each pair joins two pieces in the
        // fixed index order shown.
        String[] superString = new ObjKey().getsKey();
        String[] ss = new String[] {
                superString[7]+superString[3],
                superString[6]+superString[5],
                superString[1]+superString[10],
                superString[0]+superString[11],
                superString[2]+superString[4],
                superString[9]+superString[8],
        };
        // Reverses each of the six joined strings in place; the bound i<=5 covers indices 0 to 5.
        for (int i=0 ; i<=5; i++){
            ss[i] = new StringBuilder(ss[i]).reverse().toString();
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String base64EncodedPublicKey = "";
        try {
            // The six strings are joined in the order 4, 3, 1, 2, 5, 0, Base64-decoded, XORed byte
            // by byte with the bytes from decoding "Main", and re-encoded. Any exception is
            // swallowed, leaving the initial value to be passed to IabHelper.
            base64EncodedPublicKey = Base64.encode(xorWithKey(Base64.decode(ss[4] + ss[3] + ss[1] + ss[2] + ss[5] + ss[0]), Base64.decode("Main")));
        }catch (Exception e){}

        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(false);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                // On setup failure the inventory is never queried, so the buttons keep their
                // layout text and their click handlers stay attached.
                if (!result.isSuccess()) {
                    Toast.makeText(getApplicationContext(),
                            "Problem setting up in-app billing: " + result,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // onDestroy nulls mHelper, and setup can finish after that; returning here avoids
                // using a disposed helper.
                if (mHelper == null) return;

                String[] s = new String[] {
                        SKU_MONTHLY,
                        SKU_YEARLY,
                        SKU_UNLIMITED
                };
                // The true flag asks for SKU details as well, which the inventory callback needs
                // for getSkuDetails prices.
                mHelper.queryInventoryAsync(true, Arrays.asList(s), mGotInventoryListener);
            }
        });
    }

    /**
     * Each byte of a is XORed with the key byte at i modulo key length, so a shorter key repeats:
     * for a of 5 bytes and a key of 3, key indices 0, 1, 2, 0, 1 are used. The result has a's
     * length; an empty key would make the modulo throw.
     */
    private byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i % key.length]);
        }
        return out;
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // Same guard as in setup: the callback may arrive after onDestroy disposed the helper.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Toast.makeText(getApplicationContext(),
                        "Failed to query inventory: " + result,
                        Toast.LENGTH_SHORT).show();
                // A failed query closes the screen instead of showing buttons with no prices.
                finish();
                return;
            }

            // getPurchase returns null for a SKU the user does not own, which makes the matching
            // flag false below.
            Purchase monthPurchase = inventory.getPurchase(SKU_MONTHLY);
            Purchase yearPurchase = inventory.getPurchase(SKU_YEARLY);
            Purchase ultimatePurchase = inventory.getPurchase(SKU_UNLIMITED);

            monthlySubscribed =    (monthPurchase != null &&
                    verifyDeveloperPayload(monthPurchase));
            if (monthlySubscribed) {
                mesicne.setClickable(false);
                mesicne.setText(getString(R.string.str_staleaktivni));
                mesicne.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                mesicne.setClickable(true);
                // Not owned: the button shows the store's price for the SKU and stays clickable.
                mesicne.setText(inventory.getSkuDetails(SKU_MONTHLY).getPrice().toString());
            }

            yearlySubscribed = (yearPurchase != null && verifyDeveloperPayload(yearPurchase));
            if (yearlySubscribed) {
                rocne.setClickable(false);
                rocne.setText(getString(R.string.str_staleaktivni));
                rocne.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                rocne.setClickable(true);
                rocne.setText(inventory.getSkuDetails(SKU_YEARLY).getPrice().toString());
            }

            unlimitedSubscribed = (ultimatePurchase != null && verifyDeveloperPayload(ultimatePurchase));
            if (unlimitedSubscribed) {
                unlimited.setClickable(false);
                unlimited.setText(getString(R.string.str_staleaktivni));
                unlimited.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                unlimited.setClickable(true);
                unlimited.setText(inventory.getSkuDetails(SKU_UNLIMITED).getPrice().toString());
            }
        }
    };

    /**
     * The three button handlers differ only in SKU, purchase type and payload string; the
     * unlimited option uses type "inapp" yet still requires subscription support.
     */
    public void onMonthlySubBtnClicked(View arg0) {
        if (!mHelper.subscriptionsSupported()) {
            Toast.makeText(getApplicationContext(),
                    "Subscriptions not supported on your device yet. Sorry!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String payloadMnth = "INVOICERMNTHSUB";

        // The flag is set after launching, and only mPurchaseFinishedListener clears it.
        if(!asyncOpearate) {
            mHelper.launchPurchaseFlow(this, SKU_MONTHLY, "subs",
                    RC_REQUEST, mPurchaseFinishedListener, payloadMnth);
            asyncOpearate = true;
        }
    }
    public void onYearlySubBtnClicked(View arg0) {
        if (!mHelper.subscriptionsSupported()) {
            Toast.makeText(getApplicationContext(),
                    "Subscriptions not supported on your device yet. Sorry!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String payloadYear = "INVOICERYEARLYSUB";

        if(!asyncOpearate) {
            mHelper.launchPurchaseFlow(this, SKU_YEARLY, "subs",
                    RC_REQUEST, mPurchaseFinishedListener, payloadYear);
            asyncOpearate = true;
        }
    }
    public void onUnlimitedSubBtnClicked(View arg0) {
        if (!mHelper.subscriptionsSupported()) {
            Toast.makeText(getApplicationContext(),
                    "Subscriptions not supported on your device yet. Sorry!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String payloadUltimate = "INVOICERULTIMATESUB";

        if(!asyncOpearate) {
            mHelper.launchPurchaseFlow(this, SKU_UNLIMITED, "inapp",
                    RC_REQUEST, mPurchaseFinishedListener, payloadUltimate);
            asyncOpearate = true;
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            // Cleared before any other check, so a failed or rejected purchase still lets the user
            // try again.
            asyncOpearate = false;

            if (mHelper == null) return;

            if (result.isFailure()) {
                Toast.makeText(getApplicationContext(),
                        "Error purchasing: " + result,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The check runs only after a successful result, since purchase is passed to it
            // unexamined.
            if (!verifyDeveloperPayload(purchase)) {
                Toast.makeText(getApplicationContext(),
                        "Error purchasing. Authenticity verification failed.",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Three independent SKU checks; a matching SKU updates its flag and button like the
            // inventory callback does, and each match calls setLim.
            if (purchase.getSku().equals(SKU_MONTHLY)) {
                Toast.makeText(getApplicationContext(),
                        "Thank you for monthly subscribing to INVOICER!",
                        Toast.LENGTH_SHORT).show();
                monthlySubscribed = true;
                mesicne.setClickable(false);
                mesicne.setText(getString(R.string.str_staleaktivni));
                mesicne.setTextColor(getResources().getColor(R.color.colorAccent));
                setLim();
            }
            if (purchase.getSku().equals(SKU_YEARLY)){
                Toast.makeText(getApplicationContext(),
                        "Thank you for yearly subscribing to INVOICER!",
                        Toast.LENGTH_SHORT).show();
                yearlySubscribed = true;
                rocne.setClickable(false);
                rocne.setText(getString(R.string.str_staleaktivni));
                rocne.setTextColor(getResources().getColor(R.color.colorAccent));
                setLim();
            }
            if (purchase.getSku().equals(SKU_UNLIMITED)){
                Toast.makeText(getApplicationContext(),
                        "Thank you for lifelong subscribing to INVOICER!",
                        Toast.LENGTH_SHORT).show();
                unlimitedSubscribed = true;
                unlimited.setClickable(false);
                unlimited.setText(getString(R.string.str_staleaktivni));
                unlimited.setTextColor(getResources().getColor(R.color.colorAccent));
                setLim();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    private void setLim(){
        // Every successful purchase writes the same value, whichever SKU was bought.
        db.setLimit(7007);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
        // Disposing and nulling the helper makes callbacks still in flight return early through
        // their mHelper null checks.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
