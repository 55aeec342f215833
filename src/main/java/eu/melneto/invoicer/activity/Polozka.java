/*
 * Edits one line item that belongs to the record identified by idf. onCreate reads the idp and idf
 * extras and loads the item from db when idp is not -1. It wires the text watchers and the sdani
 * switch to vypocti, and the mj and dph fields to picker dialogs. vypocti recomputes the three
 * totals from cena, sleva, mnozstvi and dph into the *_val fields and the total views. Save in the
 * options menu runs aktualizujPolozku, which validates and stores polozka, then calls
 * db.vypoctiFakturu(idf) and finishes.
 */
package eu.melneto.invoicer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.TextView;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjFakPolozka;

public class Polozka extends AppCompatActivity {
    /**
     * Intent extra keys; a missing extra reads as -1, and for idp that means a new item.
     */
    public static final String IDpolozky = "idp";
    public static final String IDfaktury = "idf";
    /**
     * Latest totals from vypocti. aktualizujPolozku copies them into polozka, so it calls vypocti
     * first.
     */
    private Double celkem_val;
    private Double celkembez_val;
    private Double celkemdph_val;
    private Double dan_val;
    private Double sleva_val;
    private String menaSymbol;
    private EditText nazev;
    private TextView celkem;
    private Switch sdani;
    private TextView celkemdph;
    private TextView celkembez;
    private TextView cenaTxt;
    private EditText cena;
    private EditText mnozstvi;
    private EditText sleva;
    private EditText mj;
    private EditText dph;
    private EditText pozn;
    private EditText kod;
    private EditText carkod;
    private EditText extID;
    private Double celkem_val_fak;
    private Double celkembez_val_fak;
    private Double celkemdph_val_fak;
    TextView celkem_fak;
    TextView celkemdph_fak;
    TextView celkembezdph_fak;
    AlertDialog alertvolba;
    DatabaseEngine db = new DatabaseEngine(this);
    /**
     * Starts empty for a new item and is replaced by the stored row when idp is given.
     */
    private ObjFakPolozka polozka = new ObjFakPolozka();
    long idp;
    long idf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polozka);
        Intent intent = getIntent();
        idp = intent.getLongExtra(IDpolozky, -1);
        idf = intent.getLongExtra(IDfaktury, -1);
        // Currency symbol that vypocti appends to every total it prints.
        menaSymbol = db.getSysMena().getSymbol();
        kod = (EditText) findViewById(R.id.editText_act_polozka_kod);
        carkod = (EditText) findViewById(R.id.editText_act_polozka_carkod);
        nazev = (EditText) findViewById(R.id.editText_act_polozka_nazev);
        cena = (EditText) findViewById(R.id.editText_act_polozka_cena);
        mnozstvi = (EditText) findViewById(R.id.editText_act_polozka_mnozstvi);
        mj = (EditText) findViewById(R.id.edittext_act_polozka_mj);
        sleva = (EditText) findViewById(R.id.editText_act_polozka_sleva);
        dph = (EditText) findViewById(R.id.edittext_act_polozka_dph);
        celkem = (TextView) findViewById(R.id.textView_act_polozka_celkem);
        celkembez = (TextView) findViewById(R.id.textView_act_polozka_bezdph);
        celkemdph = (TextView) findViewById(R.id.textView_act_polozka_celkemdph);
        pozn = (EditText) findViewById(R.id.editText_act_polozka_pozn);
        extID = (EditText) findViewById(R.id.editText_act_polozka_extId);
        sdani = (Switch) findViewById(R.id.switch_act_polozka_sdani);
        cenaTxt = (TextView) findViewById(R.id.textView_act_polozka_cena);

        // Registered before the loaded values are applied, so setChecked below already triggers
        // vypocti when it changes the switch state.
        sdani.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vypocti();
            }
        });

        // For a new item this is mj's only listener; in edit mode it is replaced below by one that
        // also hides the keyboard.
        mj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mjSet();
            }
        });

        // Edit mode only: every field is filled from the stored row. The text watchers are added
        // after this block, so these setText calls do not fire vypocti.
        if(idp != -1){
            polozka = db.getFakPolozka(idp);
            kod.setText(polozka.getKod().toString());
            carkod.setText(polozka.getCarkod().toString());
            nazev.setText(polozka.getNazev().toString());
            cena.setText(polozka.getCena().toString());
            mnozstvi.setText(polozka.getMnozstvi().toString());
            sleva.setText(polozka.getSleva().toString());
            mj.setText(polozka.getMj().toString());
            dph.setText(polozka.getDph().toString());
            if(polozka.getSdani() == 1)
            {
                sdani.setChecked(true);
                cenaTxt.setText(getString(R.string.str_jednotkovacenas));
            }
            else
            {
                sdani.setChecked(false);
                cenaTxt.setText(getString(R.string.str_jednotkovacenabez));
            }
            // These stored totals are overwritten by the vypocti call later in onCreate, which
            // recomputes them from the field values and appends menaSymbol.
            celkem.setText(String.format("%.2f", polozka.getCelkem()));
            celkemdph.setText(String.format("%.2f", polozka.getCelkemdph()));
            celkembez.setText(String.format("%.2f", polozka.getCelkembez()));
            pozn.setText(polozka.getPozn().toString());
            extID.setText(String.valueOf(polozka.getExtId()));
            // Focus alone opens the picker, and the soft keyboard is hidden first because the
            // value is chosen from a list.
            dph.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(dph.getWindowToken(), 0);
                        dphSet();
                    }
                }
            });
            dph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dph.getWindowToken(), 0);
                    dphSet();
                }
            });
            mj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mj.getWindowToken(), 0);
                        mjSet();
                    }
                }
            });
            mj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mj.getWindowToken(), 0);
                    mjSet();
                }
            });

        }
        // Each edit of cena, sleva or mnozstvi recomputes the totals. dph has no watcher; its
        // picker calls vypocti after writing the rate.
        cena.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                vypocti();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        sleva.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                vypocti();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        mnozstvi.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                vypocti();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        // Fills the total views once at start, whether the fields are empty or loaded.
        vypocti();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces any earlier click listener on dph, so in both modes a click opens the picker
        // without hiding the keyboard.
        dph.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dphSet();
            }
        });
    }



    /**
     * Lists the tblDPH rows; picking one writes its integer rate into dph and recomputes. alertvolba
     * is shared with mjSet and holds whichever picker was opened last.
     */
    private void dphSet()
    {
        View addView = LayoutInflater.from(this)
                .inflate(R.layout.activity_produkt_wrapperdph, null);
        ListView list = (ListView) addView.findViewById(R.id.editText_act_produkt_wrapperdph_dph);
        // The dismiss listener closes this cursor, so the cursor stays open as long as the dialog.
        final Cursor constantsCursor = db
                .getReadableDatabase()
                .rawQuery(
                        "SELECT * FROM tblDPH ORDER BY _id",
                        null);
        ListAdapter adapter =  new SimpleCursorAdapter(getBaseContext(), R.layout.row_dph, constantsCursor, new String[] { "sazba","pozn" }, new int[] { R.id.textView_row_dph_sazba, R.id.textView_row_dph_pozn });
        list.setAdapter(adapter);
        list.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long idz) {
                // idz is the tblDPH _id. Its integer rate is written as text so that
                // aktualizujPolozku and vypocti can parse it back.
                dph.setText(Integer.toString(db.getDPH(idz).getSazba()));
                alertvolba.dismiss();
                vypocti();
            }
        });

        alertvolba = new AlertDialog.Builder(this).setTitle(R.string.str_volbadph).setView(addView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        constantsCursor.close();
                    }
                }).show();
    }

    /**
     * Uses the same picker layout as dphSet, but over tblMerneJednotky; picking a row writes its
     * nazev into mj. No recompute follows, because mj does not enter the totals.
     */
    private void mjSet()
    {
        View addView = LayoutInflater.from(this)
                .inflate(R.layout.activity_produkt_wrapperdph, null);
        ListView list = (ListView) addView.findViewById(R.id.editText_act_produkt_wrapperdph_dph);
        final Cursor constantsCursor = db
                .getReadableDatabase()
                .rawQuery(
                        "SELECT * FROM tblMerneJednotky ORDER BY _id",
                        null);
        ListAdapter adapter =  new SimpleCursorAdapter(getBaseContext(), R.layout.row_default_one_predmet, constantsCursor, new String[] { "nazev"}, new int[] { R.id.textView_row_default_one_predmet_one});
        list.setAdapter(adapter);
        list.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long idz) {
                mj.setText(db.getMernaJednotka(idz).getNazev());
                alertvolba.dismiss();
            }
        });

        alertvolba = new AlertDialog.Builder(this).setTitle(R.string.str_mernejednotky).setView(addView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        constantsCursor.close();
                    }
                }).show();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_uloz, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.action_uloz:
                // vypoctiFakturu and finish run only after a successful save; on failure the error
                // messages stay on the fields.
                if(aktualizujPolozku())
                {
                    db.vypoctiFakturu(idf);
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Returns true only if kod, cena and mnozstvi are non-empty and cena, mnozstvi and dph parse,
     * in which case the row is inserted or updated. Fields are copied into polozka even when validation fails, but nothing is stored
     * then.
     */
    public boolean aktualizujPolozku()
    {
        boolean valid = true;
        // Refreshes celkem_val and the other totals that are stored below.
        vypocti();
        if (kod.getText().toString().trim().length() == 0) {
            kod.setError(getString(R.string.str_nesmibytprazdne));
            valid = false;
        }
        else
        {
            polozka.setKod(kod.getText().toString());
        }
        if (cena.getText().toString().trim().length() == 0) {
            cena.setError(getString(R.string.str_nesmibytprazdne));
            valid = false;
        }
        else
        {
            // Non-empty text that does not parse fails validation; mnozstvi below behaves the same.
            try{
                polozka.setCena(Double.parseDouble(cena.getText().toString()));
            }
            catch (Exception e)
            {
                cena.setError(getString(R.string.str_zadejtecislo));
                valid = false;
            }
        }
        if (mnozstvi.getText().toString().trim().length() == 0) {
            mnozstvi.setError(getString(R.string.str_nesmibytprazdne));
            valid = false;
        }
        else
        {
            try {
                polozka.setMnozstvi(Double.parseDouble(mnozstvi.getText().toString()));
            }
            catch (Exception e)
            {
                mnozstvi.setError(getString(R.string.str_zadejtecislo));
                valid = false;
            }
        }
        try {
            // sleva must parse as an integer. Blank or non-integer text is stored as 0 without an
            // error, the same way vypocti treats it.
            polozka.setSleva(Integer.parseInt(sleva.getText().toString()));
        }
        catch (Exception e)
        {
            polozka.setSleva(0);
        }

        // dph must hold an integer, as the picker writes it; anything else fails validation.
        try {
            polozka.setDph(Integer.parseInt(dph.getText().toString()));
        }
        catch (Exception e)
        {
            dph.setError(getString(R.string.str_zadejtecislo));
            valid = false;
        }
        polozka.setCelkem(celkem_val);
        polozka.setCelkemdph(celkemdph_val);
        polozka.setCelkembez(celkembez_val);
        polozka.setMj(mj.getText().toString());
        polozka.setNazev(nazev.getText().toString());
        polozka.setCarkod(carkod.getText().toString());
        polozka.setPozn(pozn.getText().toString());
        // idf is narrowed to int for setReff; it is -1 if the extra was missing.
        polozka.setReff((int) idf);
        if(sdani.isChecked())
        {
            polozka.setSdani(1);
        }
        else
        {
            polozka.setSdani(0);
        }

        boolean result = false;
        if(valid)
        {
            // idp chooses between update and insert, as it chose whether onCreate loaded a row.
            if(idp != -1) {
                db.aktPolozka(polozka);
            } else {
                db.addPolozka(polozka);
            }
            result = true;
        }

        return result;
    }

    /**
     * With sdani checked, cena is taken as including the rate: cena 121, sleva 10, mnozstvi 2 and
     * dph 21 give 121 less 10% = 108.9, times 2 = 217.8 as celkem, tax 217.8*21/121 = 37.8, and
     * 180 without tax. With sdani unchecked, cena excludes the rate: cena 100 with the same inputs
     * gives 90*2 = 180 without tax, 37.8 tax and 217.8 in total.
     */
    private void vypocti() {
        dan_val = 0.0;
        celkem_val = 0.0;
        celkembez_val = 0.0;
        celkemdph_val = 0.0;

        // sleva counts only if it parses as an integer, so "5.5" or a blank field gives no
        // discount. It is a percentage, so 10 becomes 0.10.
        try {
            Integer.parseInt(sleva.getText().toString());
            sleva_val = Double.parseDouble(sleva.getText().toString());
        } catch (Exception e) {
            sleva_val = 0.0;
        }
        sleva_val = sleva_val / 100;

        if (sdani.isChecked())
        {
            cenaTxt.setText(getString(R.string.str_jednotkovacenas));
            sdani.setText(getString(R.string.str_jednotkovacenas));
            // Any parse failure inside this block, including an empty dph, resets all three totals
            // to 0 instead of showing partial values.
            if (cena.getText().toString().trim().length() != 0 && mnozstvi.getText().toString().trim().length() != 0) {
                try {
                    celkem_val = Double.parseDouble(cena.getText().toString());
                    if(sleva_val != 0)
                    {
                        celkem_val = celkem_val - (celkem_val * sleva_val);
                    }
                    celkem_val *= Double.parseDouble(mnozstvi.getText().toString());
                    dan_val = Double.parseDouble(dph.getText().toString());
                    // The share of a gross amount that is tax: a rate of 21 becomes 21/121.
                    dan_val = dan_val / (dan_val + 100);
                    celkemdph_val = dan_val * celkem_val;
                    celkembez_val = celkem_val - celkemdph_val;
                } catch (Exception e) {
                    celkemdph_val = 0.0;
                    celkembez_val = 0.0;
                    celkem_val = 0.0;
                }

            }

            // %.2f follows the default locale, so the decimal separator may be a comma.
            celkem.setText(String.format("%.2f",  celkem_val) + menaSymbol);
            celkembez.setText(String.format("%.2f",  celkembez_val) + menaSymbol);
            celkemdph.setText(String.format("%.2f",  celkemdph_val) + menaSymbol);

        }
        else
        {
            sdani.setText(getString(R.string.str_jednotkovacenabez));
            cenaTxt.setText(getString(R.string.str_jednotkovacenabez));
            if (cena.getText().toString().trim().length() != 0 && mnozstvi.getText().toString().trim().length() != 0) {

                try {
                    celkembez_val = Double.parseDouble(cena.getText().toString());
                    if(sleva_val != 0)
                    {
                        celkembez_val = celkembez_val - (celkembez_val * sleva_val);
                    }
                    celkembez_val *= Double.parseDouble(mnozstvi.getText().toString());
                    dan_val = Double.parseDouble(dph.getText().toString());
                    // Here the rate applies to the net amount, so a rate of 21 adds 21% of
                    // celkembez_val.
                    celkemdph_val = celkembez_val * (dan_val / 100);
                    celkem_val = celkemdph_val + celkembez_val;
                } catch (Exception e) {
                    celkemdph_val = 0.0;
                    celkembez_val = 0.0;
                    celkem_val = 0.0;
                }

            }
            celkem.setText(String.format("%.2f",  celkem_val) + menaSymbol);
            celkembez.setText(String.format("%.2f",  celkembez_val) + menaSymbol);
            celkemdph.setText(String.format("%.2f",  celkemdph_val) + menaSymbol);
        }


    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        // Closes the helper that onCreate, the pickers and the save all used.
        db.close();
    }
}
