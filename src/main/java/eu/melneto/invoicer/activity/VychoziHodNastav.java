/*
 * Lets the user edit four text values of the system row kept by DatabaseEngine. onCreate loads the
 * row with getSystem and fills the EditTexts, and the save item calls aktualizujVychHod, which
 * writes the values back with aktSystem before the activity finishes. The two buttons start the
 * FormyUhrad and MerneJednotky activities, and the up arrow finishes without writing. One
 * DatabaseEngine, opened in onCreate and closed in onDestroy, serves all of these steps.
 */
package eu.melneto.invoicer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjSystem;

public class VychoziHodNastav extends ActionBarActivity {
    EditText varsym;
    EditText specsym;
    EditText konstsym;
    EditText rada;
    Button forma;
    Button merneJedn;

    ObjSystem sys;
    DatabaseEngine db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vychozihod_nastaveni);
        // The engine must exist before getSystem below, and it stays open for the activity's
        // lifetime so the save path can reuse it.
        db = new DatabaseEngine(this);

        varsym = (EditText) findViewById(R.id.editText_act_vychozihod_nastaveni_varsym);
        specsym = (EditText) findViewById(R.id.editText_act_vychozihod_nastaveni_specsym);
        konstsym = (EditText) findViewById(R.id.editText_act_vychozihod_nastaveni_konstsym);
        forma = (Button) findViewById(R.id.button_act_vychozihod_nastaveni_forma);
        merneJedn = (Button) findViewById(R.id.button_act_vychozihod_nastaveni_mernejednotky);
        rada = (EditText) findViewById(R.id.editText_act_vychozihod_nastaveni_rada);

        // The fields are filled from sys; aktualizujVychHod reads the system row again before saving,
        // so values not shown here (set meanwhile in FormyUhrad or MerneJednotky) are kept.
        sys = db.getSystem();

        varsym.setText(sys.getVarsym());
        specsym.setText(sys.getSpecsym());
        konstsym.setText(sys.getKonstsym());
        rada.setText(sys.getRada());

        // Neither button passes extras, so the started activities work on their own data and not
        // on the values typed here.
        forma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FormyUhrad.class);
                startActivity(intent);
            }
        });

        merneJedn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MerneJednotky.class);
                startActivity(intent);
            }
        });

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_uloz, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items report true, and any other item's result comes from the superclass.
        boolean back = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_uloz:
                // The activity closes only after the write has returned, and only when
                // aktualizujVychHod reports success.
                if(aktualizujVychHod())finish();

                break;
            default:
                back = super.onOptionsItemSelected(item);
                break;
        }
        return back;
    }

    /**
     * Reads the system row again, copies the four text fields into it and stores it with aktSystem.
     * It always returns true, and no field is checked first.
     */
    public boolean aktualizujVychHod(){

        sys = db.getSystem();
        sys.setVarsym(varsym.getText().toString());
        sys.setSpecsym(specsym.getText().toString());
        sys.setKonstsym(konstsym.getText().toString());
        sys.setRada(rada.getText().toString());

        // The whole ObjSystem is stored, so each of its values, edited here or not, is written
        // from this object.
        db.aktSystem(sys);

        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Releases the engine opened in onCreate, so nothing may use db after this.
        db.close();
    }
}
