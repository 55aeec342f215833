/*
 * Hosts the main screen: one container that shows the Faktury, Kontakty or Produkty fragment, plus
 * an options menu. The menu swaps those lists through zobraz, opens the Firma, Ucet, DPHacka, Meny
 * and VychoziHodNastav activities, or runs contact import and export, backup and restore. Actions
 * that need a file path first go through cestaDialog, whose OK button routes the typed path by the
 * menu item id it was given. The single DatabaseEngine field serves the contact export, the backup
 * and the restore.
 */
package eu.melneto.invoicer;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import eu.melneto.invoicer.activity.DPHacka;
import eu.melneto.invoicer.activity.Firma;
import eu.melneto.invoicer.activity.Meny;
import eu.melneto.invoicer.activity.Ucet;
import eu.melneto.invoicer.activity.VychoziHodNastav;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.fragment.Faktury;
import eu.melneto.invoicer.fragment.Kontakty;
import eu.melneto.invoicer.fragment.Produkty;
import eu.melneto.invoicer.importExport.KontaktyCsvImport;
import eu.melneto.invoicer.importExport.ProduktyCsvImport;

/**
 * Shows one list fragment at a time; the fragments share the list id, so each replaces the other.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Created with the activity itself and shared by expKontaktAllCsv, exportDB and the importDB
     * call made from the path dialog.
     */
    DatabaseEngine db = new DatabaseEngine(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start: after recreation the fragment manager restores whichever fragment
        // was shown, and replacing it here would switch the screen back to Faktury.
        if (savedInstanceState == null)
            zobraz(new Faktury());
    }

    /**
     * Swaps the container's fragment without adding to the back stack, so Back leaves the activity
     * instead of returning to the previous list.
     */
    private void zobraz(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.activity_main_container, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every item handled here; only the default branch lets the superclass
        // decide.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_main_faktury:
                zobraz(new Faktury());
                break;
            case R.id.action_main_kontakty:
                zobraz(new Kontakty());
                break;
            case R.id.action_main_produkty:
                zobraz(new Produkty());
                break;
            case R.id.action_main_firma:
                startActivity(new Intent(this, Firma.class));
                break;
            case R.id.action_main_ucet:
                startActivity(new Intent(this, Ucet.class));
                break;
            case R.id.action_main_dphacka:
                startActivity(new Intent(this, DPHacka.class));
                break;
            case R.id.action_main_meny:
                startActivity(new Intent(this, Meny.class));
                break;
            case R.id.action_main_vychozihod:
                startActivity(new Intent(this, VychoziHodNastav.class));
                break;
            case R.id.action_main_impkontakty:
            case R.id.action_main_impprodukty:
                // Both imports share one dialog, and the menu id passed along later picks the
                // import activity that receives the path. The prefilled path is the Invoicer
                // folder on external storage and ends in a slash, so the user appends a file name.
                cestaDialog(item.getItemId(), Environment.getExternalStorageDirectory() + "/Invoicer/");
                break;
            case R.id.action_main_expkontakty:
                // Export and backup run at once without a path prompt, unlike the imports and
                // restore.
                db.expKontaktAllCsv();
                break;
            case R.id.action_main_zaloha:
                db.exportDB();
                break;
            case R.id.action_main_obnova:
                // Restore starts in the Backup subfolder of the same Invoicer directory.
                cestaDialog(item.getItemId(), Environment.getExternalStorageDirectory() + "/Invoicer/Backup/");
                break;
            default:
                // The fragments' own items (new, search) are handled by the fragments.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Asks for a file path; akce is the menu item id that says what is done with it.
     */
    private void cestaDialog(final int akce, String vychozi) {
        // Final so the OK listener can read what the user typed once the button is pressed.
        final EditText cesta = new EditText(this);
        cesta.setText(vychozi);

        new AlertDialog.Builder(this)
                .setTitle(R.string.str_cestaksouboru)
                .setView(cesta)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Read only when OK is pressed, so edits to the prefilled path are used as
                        // they stand; nothing here checks that the file exists.
                        String path = cesta.getText().toString();
                        Intent intent;

                        // akce is one of the three ids cestaDialog is called with; any other id
                        // would close the dialog and do nothing.
                        switch (akce) {
                            case R.id.action_main_impkontakty:
                                intent = new Intent(MainActivity.this, KontaktyCsvImport.class);
                                // The path reaches the import screen as an extra under that
                                // screen's own cestaCsv key.
                                intent.putExtra(KontaktyCsvImport.cestaCsv, path);
                                startActivity(intent);
                                break;
                            case R.id.action_main_impprodukty:
                                intent = new Intent(MainActivity.this, ProduktyCsvImport.class);
                                intent.putExtra(ProduktyCsvImport.cestaCsv, path);
                                startActivity(intent);
                                break;
                            case R.id.action_main_obnova:
                                // Restore runs right here with the typed path, without opening
                                // another screen.
                                db.importDB(path);
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.str_zrusit, new DialogInterface.OnClickListener() {
                    // Empty: Cancel only closes the dialog.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }
}
