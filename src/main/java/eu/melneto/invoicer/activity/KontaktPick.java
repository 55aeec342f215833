/*
 * Lists every row of tblKontakt ordered by nazev. Tapping a row calls addKontaktPick with the
 * invoice id from the intent and the tapped row's id, then closes the screen. Up also closes it,
 * with no change.
 */
package eu.melneto.invoicer.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;

/**
 * Picks a contact for the invoice; the contact is copied into the invoice and the screen closes.
 */
public class KontaktPick extends AppCompatActivity  {

    private DatabaseEngine db = null;
    private Cursor constantsCursor = null;
    /**
     * Intent extra key under which callers pass the invoice id.
     */
    public static String IDfaktury = "idf";

    long idf;

    ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_listview);

        // -1 when the caller sent no id.
        idf = getIntent().getLongExtra(IDfaktury,-1);
        db = new DatabaseEngine(this);

        list = (ListView) findViewById(R.id.frag_listView_listview);

        // The cursor adapter needs the table's _id column, which SELECT * brings along; that value
        // is what arrives as id in the click listener below.
        constantsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM tblKontakt ORDER BY nazev ASC", null);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                KontaktPick.this,
                R.layout.row_kontakty,
                constantsCursor,
                new String[]{"nazev"},
                new int[]{R.id.textView_row_kontakty_nazev}
        );
        list.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // id is the tapped row's _id, so it is the key of the chosen contact.
                db.addKontaktPick(idf, id);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                // Items other than Up go to the superclass, which reports whether it handled them.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
