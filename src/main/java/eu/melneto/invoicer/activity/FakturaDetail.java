/*
 * Edit screen for one invoice record: it reads an invoice id from the launching intent and, when
 * one is given, loads that invoice from DatabaseEngine into the text fields and the bank-account
 * spinner. Tapping or focusing any of the three date fields or the payment-method field hides the
 * keyboard and opens a picker, and the picker writes its choice back into the field. The save menu
 * action copies every field into the shared faktura object and checks the series and number. It
 * writes to the database and closes the screen only when both checks pass. The spinner's cursor is
 * closed in onDestroy and the picker list's cursor when its dialog is dismissed.
 */
package eu.melneto.invoicer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjFaktura;

import java.util.Calendar;

public class FakturaDetail extends AppCompatActivity {

    DatabaseEngine db = null;
    private EditText rada;
    private EditText cislo;
    private EditText datum;
    private EditText plneni;
    private EditText splatnost;
    private EditText vs;
    private EditText ks;
    private EditText ss;
    private Spinner ucet;
    private EditText forma;
    private EditText text;
    private EditText pozn;
    /**
     * Holds -1 when the intent carried no id extra; the fields then stay empty and the spinner
     * gets no adapter.
     */
    long id;
    /**
     * Selects which field the shared date dialog fills: 1 is datum, 2 is plneni and 3 is
     * splatnost. Any other value, including the initial 0, makes setDatum write nothing.
     */
    int datepickId = 0;
    /**
     * When editing, this is replaced by the loaded record, so aktualizujFakturu fills in that
     * object rather than a fresh one.
     */
    private ObjFaktura faktura = null;

    /**
     * Kept in a field so the list's item-click listener in setForma can dismiss the dialog it
     * belongs to.
     */
    AlertDialog alertvolba;
    DatePickerDialog datePickerDialog;
    /**
     * These start as today's date from Calendar; after a pick they hold the chosen date, with
     * pMonth already shifted to 1-based for display.
     */
    int pYear;
    int pMonth;
    int pDay;

    //Ostatni konstanty
    public static final String IDfaktury = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        db = new DatabaseEngine(this);
        //Vytvoreni instance faktury
        faktura = new ObjFaktura();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faktura_detail);

        //Nastaveni defaulnich hodnot
        datepickId = 0;

        Intent intent = getIntent();
        // getLongExtra returns the default -1 when the extra is absent, which marks a new invoice.
        id = intent.getLongExtra(IDfaktury, -1);

        rada = (EditText) findViewById(R.id.editText_act_fak_detail_rada);
        cislo = (EditText) findViewById(R.id.editText_act_fak_detail_cislo);
        datum = (EditText) findViewById(R.id.edittext_act_fak_detail_datum);
        plneni = (EditText) findViewById(R.id.edittext_act_fak_detail_plneni);
        splatnost = (EditText) findViewById(R.id.edittext_act_fak_detail_splatnost);
        vs = (EditText) findViewById(R.id.editText_act_fak_detail_varsym);
        ks = (EditText) findViewById(R.id.editText_act_fak_detail_konstsym);
        ss = (EditText) findViewById(R.id.editText_act_fak_detail_specsym);
        ucet = (Spinner) findViewById(R.id.spinner_act_fak_detail_ucet);
        forma = (EditText) findViewById(R.id.edittext_act_fak_detail_forma);
        text = (EditText) findViewById(R.id.editText_act_fak_detail_text);
        pozn = (EditText) findViewById(R.id.editText_act_fak_detail_pozn);


        //onFocusChangeListener
        forma.setOnFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(forma.getWindowToken(), 0);
                    setForma();
                }
            }

        });
        forma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(forma.getWindowToken(), 0);
                setForma();
            }
        });


        //DatePicker Dialog
        final Calendar calendar = Calendar.getInstance();
        pYear = calendar.get(Calendar.YEAR);
        pMonth = calendar.get(Calendar.MONTH);
        pDay = calendar.get(Calendar.DAY_OF_MONTH);
        // date picker dialog
        datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        pYear = year;
                        // DatePicker months are 0-based, so picking day 5 of the third month gives
                        // pMonth 3 and the text year/3/5.
                        pMonth = monthOfYear + 1;
                        pDay = dayOfMonth;
                        setDatum();
                    }
                }, pYear, pMonth, pDay);

        datum.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Using forma's window token works for the date fields too, because all of
                    // them sit in the same window.
                    imm.hideSoftInputFromWindow(forma.getWindowToken(), 0);
                    datepickId = 1;
                    datePickerDialog.show();
                }
            }
        });
        datum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(forma.getWindowToken(), 0);
                datepickId = 1;
                datePickerDialog.show();
            }
        });
        plneni.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(forma.getWindowToken(), 0);
                    datepickId = 2;
                    datePickerDialog.show();
                }
            }
        });
        plneni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(forma.getWindowToken(), 0);
                datepickId = 2;
                datePickerDialog.show();
            }
        });
        splatnost.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(forma.getWindowToken(), 0);
                    datepickId = 3;
                    datePickerDialog.show();
                }
            }
        });
        splatnost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(forma.getWindowToken(), 0);
                datepickId = 3;
                datePickerDialog.show();
            }
        });


        //Nastaveni faktury pokud jde o jiz existujici fakturu
        if(id != -1){
            //nastaveni faktury
            faktura = db.getFaktura(id);

            // Calling toString on each getter requires the loaded invoice to return non-null
            // values for all of them.
            rada.setText(faktura.getRada().toString());
            cislo.setText(faktura.getCislo().toString());
            datum.setText(faktura.getDatum().toString());
            plneni.setText(faktura.getPlneni().toString());
            splatnost.setText(faktura.getSplatnost().toString());
            vs.setText(faktura.getVarsymbol().toString());
            ks.setText(faktura.getKonst().toString());
            ss.setText(faktura.getSpecsymbol().toString());
            forma.setText(faktura.getForma().toString());
            text.setText(faktura.getText().toString());
            pozn.setText(faktura.getPozn().toString());

            //nastaveni spinneru
            Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM tblUcet ORDER BY _id", null);
            // SimpleCursorAdapter needs an _id column, which SELECT * provides here, so spinner
            // item ids are account row ids. The adapter keeps the cursor open until onDestroy
            // closes it.
            SpinnerAdapter ucty = new SimpleCursorAdapter(getBaseContext(), R.layout.row_ucty, c, new String[] {"nazev", "cislouctu"}, new int[] {R.id.textView_row_ucty_nazev, R.id.textView_row_ucty_cislou});
            ucet.setAdapter(ucty);
            //nastaveni pozice v Spinneru
            for(int i = 0; i < ucet.getCount(); i++){
                long itemId = ucet.getItemIdAtPosition(i);
                if(itemId == faktura.getUcet()){
                    ucet.setSelection(i);
                    break;
                }
            }
        }


        //nastaveni actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Runs a new query on every call and shows the payment methods in a dialog list. Tapping a row
     * looks that method up by its row id and writes its name into forma.
     */
    private void setForma(){
        LayoutInflater adbLayInf = LayoutInflater.from(FakturaDetail.this);
        View addView = adbLayInf.inflate(R.layout.item_listview, null);
        final ListView list = (ListView) addView.findViewById(R.id.listview_item_listview);

        final Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM tblFormyUhrad ORDER BY _id", null);
        SimpleCursorAdapter formy = new SimpleCursorAdapter(getBaseContext(), R.layout.row_default_two_predmet, c, new String[] {"nazev", "pozn"}, new int[] {R.id.textView_row_default_two_predmet_one, R.id.textView_row_default_two_predmet_two});
        list.setAdapter(formy);

        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long idf) {
                // idf is the _id of the tapped row, taken from the cursor.
                FakturaDetail.this.forma.setText(db.getFormaUhrady(idf).getNazev());
                alertvolba.dismiss();
            }
        });

        alertvolba = new android.app.AlertDialog.Builder(FakturaDetail.this)
                .setTitle(R.string.str_volbadph)
                .setView(addView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs however the dialog closes, whether by a selection, the back key or
                        // a tap outside, so each call's cursor is released.
                        c.close();
                    }
                })
                .show();

    }
    /**
     * Formats the date as year/month/day with no zero padding, for example year/3/5.
     */
    private void setDatum(){
        switch (datepickId){
            case 1:
                datum.setText(pYear + "/" + pMonth + "/" + pDay);
                break;
            case 2:
                plneni.setText(pYear + "/" + pMonth + "/" + pDay);
                break;
            case 3:
                splatnost.setText(pYear + "/" + pMonth + "/" + pDay);
                break;
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_uloz, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_uloz:
                // On a failed check the screen stays open and the errors are shown on the fields.
                if(aktualizujFakturu()){
                    FakturaDetail.this.finish();
                }
                return true;
            case android.R.id.home:
                FakturaDetail.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Returns false, without saving, if the series is blank or the number is not a valid int. Even
     * then, the optional fields are still copied into faktura.
     */
    public boolean aktualizujFakturu(){
        boolean navrat = true;

        // A value of only whitespace counts as empty, but the untrimmed text is what gets stored.
        if(rada.getText().toString().trim().length() == 0)
        {
            rada.setError(getString(R.string.str_nesmibytprazdne));
            navrat = false;
        }
        else
        {
            faktura.setRada(rada.getText().toString());
        };
        if (cislo.getText().toString().trim().length() == 0)
        {
            cislo.setError(getString(R.string.str_nesmibytprazdne));
            navrat = false;
        }
        else
        {
            // parseInt does not trim, so " 12" is rejected just like letters or a number beyond
            // the int range.
            try{
                faktura.setCislo(Integer.parseInt(cislo.getText().toString()));
            }catch(Exception e){
                navrat = false;
                cislo.setError(getString(R.string.str_zadejtecislomensi999mil));
            }
        }

        faktura.setDatum(datum.getText().toString());
        faktura.setPlneni(plneni.getText().toString());
        faktura.setSplatnost(splatnost.getText().toString());
        faktura.setVarsymbol(vs.getText().toString());
        faktura.setKonst(ks.getText().toString());
        faktura.setSpecsymbol(ss.getText().toString());
        // For a new invoice the spinner has no adapter, so getSelectedItemId returns
        // AdapterView.INVALID_ROW_ID (Long.MIN_VALUE), and the int cast turns that into 0.
        faktura.setUcet((int) ucet.getSelectedItemId());
        faktura.setForma(forma.getText().toString());
        faktura.setText(text.getText().toString());
        faktura.setPozn(pozn.getText().toString());
        //ulozeni faktury
        if(navrat){
            db.aktFaktura(faktura);
        }

        return navrat;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only existing invoices give the spinner an adapter, hence the null check before closing
        // the account cursor.
        if (ucet.getAdapter() != null) ((SimpleCursorAdapter) ucet.getAdapter()).getCursor().close();
        db.close(); // Closing database connection
    }
}
