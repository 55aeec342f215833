/*
 * Shows an editing form for one product record. onCreate reads the record id from the launching
 * intent and either loads that product from DatabaseEngine into the text fields or fills defaults
 * for a new one. The dph and mj fields act as pickers: focusing or tapping them hides the keyboard
 * and opens a dialog listing rows of a lookup table, and the chosen row's value is written back
 * into the field. The save menu item runs aktualizujProdukt, which validates the fields, copies
 * them into the held ObjProdukt and inserts or updates it. The barcode item launches an external
 * scanner whose result is written into the carkod field.
 */
package eu.melneto.invoicer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjProdukt;

public class Produkt extends AppCompatActivity {
    /**
     * Bound to the layout in onCreate; every listener and aktualizujProdukt reads them, so they
     * must be assigned before any of those can run.
     */
    private EditText kod, carkod, nazev, cena, mj, dph, pozn, extid;
    /**
     * Record id from the intent, -1 when the extra is absent; aktualizujProdukt inserts only when
     * it is -1 and updates otherwise.
     */
    long id;
    /**
     * Built at field initialisation with the activity as context; closed in onDestroy.
     */
    DatabaseEngine db = new DatabaseEngine(this);
    /**
     * Starts empty for a new record and is replaced by the loaded object when editing, so
     * aktualizujProdukt writes the form back into whatever getProdukt returned.
     */
    private ObjProdukt produkt = new ObjProdukt();
    /**
     * Holds the picker dialog most recently shown by dphSet or mjSet, so the list's item-click
     * listener can dismiss it; each picker call overwrites it.
     */
    AlertDialog alertvolba;
    /**
     * Intent extra key under which callers pass the record id.
     */
    public final static String IDzaznamu = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produkt);
        // A missing extra yields -1, which leads to the new-record branch below.
        id = getIntent().getLongExtra(IDzaznamu, -1);
        kod = (EditText) findViewById(R.id.editText_act_prod_kod);
        carkod = (EditText) findViewById(R.id.editText_act_prod_carkod);
        nazev = (EditText) findViewById(R.id.editText_act_prod_nazev);
        cena = (EditText) findViewById(R.id.editText_act_prod_cena);
        mj = (EditText) findViewById(R.id.edittext_act_prod_mj);
        dph = (EditText) findViewById(R.id.edittext_act_prod_dph);
        pozn = (EditText) findViewById(R.id.editText_act_prod_pozn);
        extid = (EditText) findViewById(R.id.editText_act_prod_extId);
        if (id > 0) {
            produkt = db.getProdukt(id);
            kod.setText(produkt.getKod().toString());
            carkod.setText(produkt.getCarkod().toString());
            nazev.setText(produkt.getNazev().toString());
            cena.setText(produkt.getCena().toString());
            dph.setText(produkt.getDph().toString());
            mj.setText(produkt.getMj().toString());
            pozn.setText(produkt.getPozn().toString());
            extid.setText(produkt.getExtID().toString());
        } else {
            // New product: dph starts at "0" and mj takes the name of the unit returned by
            // db.getSysMerna().
            dph.setText("0");
            mj.setText(db.getSysMerna().getNazev().toString());

        }
        // Both a focus and a click listener are set because the first tap on an unfocused EditText
        // only moves focus, while later taps on the focused field only fire onClick.
        dph.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden because the value is chosen from the picker, not
                    // typed.
                    imm.hideSoftInputFromWindow(dph.getWindowToken(), 0);
                    dphSet();
                }
            }
        });
        dph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dph.getWindowToken(), 0);
                dphSet();
            }
        });
        mj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mj.getWindowToken(), 0);
                    mjSet();
                }
            }
        });
        mj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mj.getWindowToken(), 0);
                mjSet();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Lists every tblDPH row by _id, showing the sazba and pozn columns; a click writes that row's
     * sazba into dph and dismisses the dialog. The cursor is closed in the dismiss listener, so it
     * stays open exactly as long as the dialog.
     */
    private void dphSet() {
        View addView = LayoutInflater.from(this).inflate(R.layout.activity_produkt_wrapperdph, null);
        ListView list = (ListView) addView.findViewById(R.id.editText_act_produkt_wrapperdph_dph);
        // SELECT * supplies the _id column that SimpleCursorAdapter requires and whose value
        // arrives as idz in the click listener.
        final Cursor constantsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM tblDPH ORDER BY _id", null);
        final ListAdapter adapter = new SimpleCursorAdapter(getBaseContext(), R.layout.row_dph, constantsCursor,
                new String[]{"sazba", "pozn"},
                new int[]{R.id.textView_row_dph_sazba, R.id.textView_row_dph_pozn});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long idz) {
                // idz is the clicked row's _id; for example, a click on the row with _id 3 writes
                // getDPH(3).getSazba() as decimal text.
                dph.setText(Integer.toString(db.getDPH(idz).getSazba()));
                alertvolba.dismiss();
            }
        });
        // The cancel button has an empty handler; the button still closes the dialog, which fires
        // the dismiss listener and closes the cursor.
        this.alertvolba = new AlertDialog.Builder(this)
                .setTitle(R.string.str_volbadph)
                .setPositiveButton(getString(R.string.str_zrusit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }
                ).setView(addView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        constantsCursor.close();
                    }
                })
                .show();
    }

    /**
     * Same pattern as dphSet over tblMerneJednotky: it shows the nazev column and writes the
     * picked unit's nazev into mj.
     */
    private void mjSet() {
        View addView = LayoutInflater.from(this).inflate(R.layout.item_listview, null);
        ListView list = (ListView) addView.findViewById(R.id.listview_item_listview);
        final Cursor constantsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM tblMerneJednotky ORDER BY _id", null);
        final ListAdapter adapter = new SimpleCursorAdapter(getBaseContext(), R.layout.row_default_one_predmet, constantsCursor,
                new String[]{"nazev"},
                new int[]{R.id.textView_row_default_one_predmet_one});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long idz) {
                // idz is the _id of the clicked unit row, looked up again through
                // getMernaJednotka.
                mj.setText(db.getMernaJednotka(idz).getNazev());
                alertvolba.dismiss();
            }
        });
        this.alertvolba = new AlertDialog.Builder(this)
                .setTitle(R.string.str_mernejednotky)
                .setPositiveButton(getString(R.string.str_zrusit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }
                ).setView(addView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        constantsCursor.close();
                    }
                })
                .show();
    }

    private void onCancel(DialogInterface dialog) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two menu resources are inflated into the same menu, giving the save and barcode items.
        getMenuInflater().inflate(R.menu.menu_uloz, menu);
        getMenuInflater().inflate(R.menu.menu_barcode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_barcode: {
                // Implicit intent handled by an external scanner app; request code 0 is what
                // onActivityResult checks for.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    // When no installed app handles the intent, startActivityForResult throws; the
                    // exception text is shown as a toast.
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.action_uloz:
                // The screen stays open when validation fails, so the field errors remain visible.
                if (aktualizujProdukt()) {
                    finish();
                }
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Other request codes and cancelled scans leave carkod unchanged.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                setBarcode(contents);
            }
        }
    }

    private void setBarcode(String s) {
        carkod.setText(s);
    }

    /**
     * Runs every check before deciding, so each invalid field gets its own error: kod and cena
     * must be non-blank, cena must parse as a double, and a non-blank extid must parse as an int.
     * Returns true only after addProdukt or aktProdukt has been called.
     */
    public boolean aktualizujProdukt() {
        boolean valid = true;
        if (kod.getText().toString().trim().length() == 0) {
            kod.setError(getString(R.string.str_nesmibytprazdne));
            valid = false;
        } else {
            produkt.setKod(kod.getText().toString());
        }
        if (cena.getText().toString().trim().length() == 0) {
            cena.setError(getString(R.string.str_nesmibytprazdne));
            valid = false;
        } else {
            try {
                // "12.5" parses to 12.5, while "12,5" throws NumberFormatException and sets the
                // number error.
                produkt.setCena(Double.parseDouble(cena.getText().toString()));
            } catch (Exception e) {
                valid = false;
                cena.setError(getString(R.string.str_zadejtecislo));
            }
        }
        // dph has no catch; its text normally comes from the "0" default, the loaded product or
        // the picker's Integer.toString.
        produkt.setDph(Integer.parseInt(dph.getText().toString()));
        produkt.setMj(mj.getText().toString());
        produkt.setNazev(nazev.getText().toString());
        produkt.setCarkod(carkod.getText().toString());
        produkt.setPozn(pozn.getText().toString());
        // A blank extid is stored as -1.
        if (extid.getText().toString().trim().length() == 0) {
            produkt.setExtID(-1);
        } else {
            try {
                // Text outside int range, such as "9999999999", also throws and sets the error.
                produkt.setExtID(Integer.parseInt(extid.getText().toString()));
            } catch (Exception e) {
                valid = false;
                extid.setError(getString(R.string.str_zadejtecislomensi999mil));
            }
        }
        if (valid) {
            if (id != -1) {
                db.aktProdukt(produkt);
            } else {
                db.addProdukt(produkt);
            }
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the database helper with the activity.
        db.close();
    }

}
