/*
 * Edit screen for the single company record. onCreate loads it with db.getFirma() and copies each
 * value into its text field. The save action copies every field back, writes the record through
 * aktFirma and closes the screen. No field is checked before saving, and the database connection
 * is closed in onDestroy.
 */
package eu.melneto.invoicer.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjFirma;

public class Firma extends AppCompatActivity {

    DatabaseEngine db = null;
    private EditText nazev;
    private EditText jmeno;
    private EditText email;
    private EditText ic;
    private EditText dic;
    private EditText ulice;
    private EditText mesto;
    private EditText stat;
    private EditText psc;
    private EditText telefon;
    private EditText mobil;
    private EditText ost1;
    private EditText ost2;
    /**
     * This initial instance is replaced in onCreate by the loaded record, so aktualizujFirmu
     * updates that object.
     */
    private ObjFirma firma = new ObjFirma();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firma);

        db = new DatabaseEngine(this);

        nazev = (EditText) findViewById(R.id.editText_act_firma_nazev);
        jmeno = (EditText) findViewById(R.id.editText_act_firma_jmeno);
        email = (EditText) findViewById(R.id.editText_act_firma_email);
        ic = (EditText) findViewById(R.id.editText_act_firma_ic);
        dic = (EditText) findViewById(R.id.editText_act_firma_dic);
        ulice = (EditText) findViewById(R.id.editText_act_firma_ulice);
        mesto = (EditText) findViewById(R.id.editText_act_firma_mesto);
        psc = (EditText) findViewById(R.id.editText_act_firma_psc);
        stat = (EditText) findViewById(R.id.editText_act_firma_stat);
        telefon = (EditText) findViewById(R.id.editText_act_firma_telefon);
        mobil = (EditText) findViewById(R.id.editText_act_firma_mobil);
        ost1 = (EditText) findViewById(R.id.editText_act_firma_ost1);
        ost2 = (EditText) findViewById(R.id.editText_act_firma_ost2);

        // getFirma takes no id, so there is one company record. Each toString call below requires
        // its getter to return non-null.
        firma = db.getFirma();

        nazev.setText(firma.getNazev().toString());
        jmeno.setText(firma.getJmeno().toString());
        email.setText(firma.getEmail().toString());
        ic.setText(firma.getIc().toString());
        dic.setText(firma.getDic().toString());
        ulice.setText(firma.getUlice().toString());
        mesto.setText(firma.getMesto().toString());
        psc.setText(firma.getPsc().toString());
        stat.setText(firma.getStat().toString());
        telefon.setText(firma.getTelefon().toString());
        mobil.setText(firma.getMobil().toString());
        ost1.setText(firma.getOst1().toString());
        ost2.setText(firma.getOst2().toString());

        //nastaveni actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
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
                // aktualizujFirmu always returns true, so saving always closes the screen.
                if(aktualizujFirmu()){
                    Firma.this.finish();
                }
                return true;
            case android.R.id.home:
                Firma.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Copies every field exactly as typed, including empty strings, and then saves. navrat is
     * never set to false.
     */
    public boolean aktualizujFirmu(){
        boolean navrat = true;

        firma.setNazev(nazev.getText().toString());
        firma.setJmeno(jmeno.getText().toString());
        firma.setEmail(email.getText().toString());
        firma.setIc(ic.getText().toString());
        firma.setDic(dic.getText().toString());
        firma.setUlice(ulice.getText().toString());
        firma.setMesto(mesto.getText().toString());
        firma.setPsc(psc.getText().toString());
        firma.setStat(stat.getText().toString());
        firma.setTelefon(telefon.getText().toString());
        firma.setMobil(mobil.getText().toString());
        firma.setOst1(ost1.getText().toString());
        firma.setOst2(ost2.getText().toString());
        //ulozeni kontaktu
        db.aktFirma(firma);

        return navrat;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the database needs releasing here, because this screen opens no cursors of its own.
        db.close(); // Closing database connection
    }
}
