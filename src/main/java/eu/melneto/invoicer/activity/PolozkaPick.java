/*
 * Lists every product from tblProdukt so one can be added as an item to the invoice whose id
 * arrives in the starting intent. Tapping a row stores the row's id and opens a dialog asking for
 * quantity and discount. Confirming the dialog stores the item through db.addPolozkaPick and then
 * calls db.vypoctiFakturu for the same invoice. The toolbar's new action opens the Produkt screen,
 * and because inic runs again in onStart, the list shows any product added there on return.
 */
package eu.melneto.invoicer.activity;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;

public class PolozkaPick extends AppCompatActivity  {

    /**
     * Opened in onCreate and closed in onDestroy; constantsCursor is the cursor currently backing
     * the list adapter and is replaced on each inic call.
     */
    private DatabaseEngine db = null;
    private Cursor constantsCursor = null;
    /**
     * Intent extra keys; only IDfaktury is read by this screen.
     */
    public static String IDfaktury = "idf";
    public static String IDpolozky = "idp";

    /**
     * idf is -1 when the starting intent carries no invoice id; idp holds the id of the last
     * tapped product row.
     */
    long idf;
    long idp;

    ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_listview);

        Intent i = getIntent();
        idf = i.getLongExtra(IDfaktury,-1);
        db = new DatabaseEngine(this);

        inic();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // SimpleCursorAdapter reports the cursor's _id column as the item id, so id is the
        // product's _id. It is stored in idp before add() because the dialog's confirm callback
        // reads the field later.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    idp = id;
                    add();
            }
        });
    }
    private void inic(){
        list = (ListView) findViewById(R.id.frag_listView_listview);
        // inic runs again on every start; the cursor of the previous run is closed first.
        if (constantsCursor != null) constantsCursor.close();
        // SELECT * keeps the _id column, which SimpleCursorAdapter requires; ordering by _id keeps
        // the rows in insertion-key order.
        constantsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM tblProdukt ORDER BY _id", null);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                PolozkaPick.this,
                R.layout.row_produkty,
                constantsCursor,
                new String[]{

                        "nazev",
                        "kod",
                        "cena"

                },
                new int[]{
                        R.id.textView_row_produkty_nazev,
                        R.id.textView_row_produkty_kod,
                        R.id.textView_row_produkty_cena,
                }
        );
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                // Only cursor column 4 of the SELECT * result is formatted here, with two decimals
                // and the default locale's separator, e.g. 12.5 shows as "12.50". Returning false
                // for every other column lets the adapter bind it as plain text.
                if (columnIndex == 4) {
                    Double cena = cursor.getDouble(columnIndex);
                    TextView tv = (TextView) view;
                    tv.setText(String.format("%.2f", cena));
                    return true;
                }
                return false;
            }
        });


        list.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.action_new:
                Intent i = new Intent(this,Produkt.class);
                startActivity(i);
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void add(){
        // Inflated with no parent because the view is handed to the dialog, which attaches it.
        View addView = LayoutInflater.from(this).inflate(R.layout.activity_polozkapick_wrapperadd, null);
        final EditText mnozstvi = (EditText) addView.findViewById(R.id.editText_act_polpick_mnozstvi);
        final EditText sleva = (EditText) addView.findViewById(R.id.editText_act_polpick_sleva);
        mnozstvi.setText("1");

        new AlertDialog.Builder(this)
                .setTitle(R.string.str_pridatpolozku)
                .setView(addView)
                .setPositiveButton(R.string.ste_ano, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Invalid input is replaced before use: a discount such as "5.5" or an
                        // empty field fails Integer.parseInt and becomes "0"; a non-numeric
                        // quantity becomes "1.0". Rewriting the fields means the parses in the
                        // call below cannot throw.
                        try{Integer.parseInt(sleva.getText().toString());
                        }catch (Exception e){sleva.setText("0");}
                        try{Double.parseDouble(mnozstvi.getText().toString());
                        }catch (Exception e){mnozstvi.setText("1.0");}
                        db.addPolozkaPick(idp,idf,Double.parseDouble(mnozstvi.getText().toString()),Integer.parseInt(sleva.getText().toString()));
                        // Runs after the item is stored, with the same invoice id, so its work
                        // sees the new item.
                        db.vypoctiFakturu(idf);

                    }
                })
                .setNegativeButton(R.string.str_ne, new DialogInterface.OnClickListener() {
                    // Cancelling stores nothing; the dialog just closes.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();

    }
    @Override
    public void onStart(){
        super.onStart();
        // onStart also follows onCreate, so on first launch inic runs twice and the first cursor
        // is closed by the second run.
        inic();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        db.close();
    }

}
