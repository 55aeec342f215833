/*
 * Decides at startup whether to go straight to the main screen or to show a first-run notice
 * followed by a licence dialog. It always starts the Validation activity first, then reads a
 * stored flag through DatabaseEngine. When the flag is zero, OK on the notice opens Meny and calls
 * launch for the licence dialog, and accepting stores the flag so later starts skip both dialogs.
 * Declining either dialog finishes this activity without setting the flag, so the dialogs return
 * on the next start.
 */
package eu.melneto.invoicer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import eu.melneto.invoicer.activity.Meny;
import eu.melneto.invoicer.activity.Validation;
import eu.melneto.invoicer.database.DatabaseEngine;

public class LauncherActivity extends Activity {
    /**
     * Built as a field initializer with this activity as context; onCreate reads the first-run
     * flag through it and launch writes it.
     */
    DatabaseEngine db = new DatabaseEngine(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // Validation is started before the flag check, so it opens on every launch whether or not
        // the dialogs follow.
        Intent n = new Intent(this, Validation.class);
        startActivity(n);

        // Nonzero means the licence was accepted on an earlier run; launch() is the only caller
        // of setSysNastaveno and writes it as 1.
        if (db.getSysNastaveno() != 0) {
            // Flag already set: go straight to MainActivity and finish, so Back does not return to
            // this launcher.
            Intent mainIntent = new Intent(LauncherActivity.this, MainActivity.class);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            LauncherActivity.this.startActivity(mainIntent);
            LauncherActivity.this.finish();
        } else {
            // Flag still zero: the first-run notice, whose buttons either continue to Meny and the
            // licence or close the launcher.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_prvninastaveni)
                    .setMessage(R.string.str_prvninastavenizprava)
                    .setPositiveButton(R.string.str_ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Meny is started first, then launch shows the licence dialog owned by
                            // this activity.
                            Intent n = new Intent(getApplicationContext(), Meny.class);
                            startActivity(n);
                            launch();
                        }
                    })
                    .setNegativeButton(R.string.str_ne, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Declining ends the launcher with the flag still zero, so the notice
                            // shows again on the next start.
                            finish();
                        }
                    })


                    .show();
        }
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Only the accept button here stores the first-run flag that onCreate checks on later starts.
     */
    private void launch() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_licusmlouva)
                .setMessage(R.string.str_licujednani)
                .setPositiveButton(R.string.str_prijmam, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Stored as 1 before navigating, so the next onCreate takes the direct
                        // path to MainActivity.
                        db.setSysNastaveno(1);
                        Intent mainIntent = new Intent(LauncherActivity.this, MainActivity.class);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        LauncherActivity.this.startActivity(mainIntent);
                        LauncherActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.str_neprijmam, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Refusing leaves the flag at zero and closes the launcher.
                        finish();
                    }
                })


                .show();


    }

}
