/*
 * Manages the rows of tblMENA. DataLoad loads the list in the background. edit opens a dialog that
 * adds or changes a row and can flag it as the system currency. A long press offers delete behind
 * a confirmation. Every save or delete ends by starting a new DataLoad, which also replaces the db
 * field, so the list and the default label stay current. edit and delete use db, which only
 * DataLoad assigns, so they depend on the load started in onStart having run first.
 */
package eu.melneto.invoicer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.TextView;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjMena;

/**
 * Lists the currencies from tblMENA, edits them in a dialog and marks which one is the system
 * default.
 */
public class Meny extends AppCompatActivity {

    /**
     * Id of the single context-menu delete item; it only has to be distinct within that menu.
     */
    private static final int DELETE_ID = Menu.FIRST + 1;

    private DatabaseEngine db = null;

    /**
     * Cursor behind the list, replaced by each DataLoad.
     */
    private Cursor constantsCursor = null;

    ListView list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_listview);

        list = (ListView)this.findViewById(R.id.frag_listView_listview);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit(id);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        registerForContextMenu(list);
    }

    /**
     * idd 0 opens an empty form and saving inserts it; any other value loads that record and
     * saving updates it.
     */
    private void edit(final long idd) {
        final View addView = LayoutInflater.from(this).inflate(R.layout.activity_meny_editdialog, null);

        final EditText mena = (EditText)addView.findViewById(R.id.editText_act_meny_editdialog_mena);
        final EditText symbol = (EditText)addView.findViewById(R.id.editText_act_meny_editdialog_symbol);
        final EditText kurz = (EditText)addView.findViewById(R.id.editText_act_meny_editdialog_kurz);
        final EditText mnozstvi = (EditText)addView.findViewById(R.id.editText_act_meny_editdialog_mnozstvi);

        final Switch vychoz = (Switch)addView.findViewById(R.id.switch_act_meny_editdialog_vychozi);

        final ObjMena objMena;

        // An existing row is loaded from the database; a new one starts from ObjMena's own
        // defaults.
        if(idd != 0)
            objMena = db.getMena(idd);
        else
            objMena = new ObjMena();

        // Pre-checks the switch when this record is the current system currency; the lookup runs
        // each time the dialog opens.
        if(db.getSysMena().getId() == objMena.getId())
            vychoz.setChecked(true);

        mena.setText(objMena.getMena());
        symbol.setText(objMena.getSymbol());
        kurz.setText(objMena.getKurz().toString());
        mnozstvi.setText(Integer.toString(objMena.getMnozstvi()));

        new AlertDialog.Builder(this)
                .setTitle(R.string.str_mena)
                .setView(addView)
                .setPositiveButton(R.string.str_ulozit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Fields are copied back only on OK; Cancel leaves objMena and the
                        // database untouched.
                        objMena.setMena(mena.getText().toString());
                        objMena.setSymbol(symbol.getText().toString());
                        // Unparsable text stores 0, as DPHacka does for its rate.
                        try {
                            objMena.setKurz(Double.parseDouble(kurz.getText().toString()));
                        } catch (Exception e) {
                            objMena.setKurz(0.0);
                        }
                        try {
                            objMena.setMnozstvi(Integer.parseInt(mnozstvi.getText().toString()));
                        } catch (Exception e) {
                            objMena.setMnozstvi(0);
                        }

                        // The switch only ever sets the default. Leaving it unchecked never clears
                        // an existing default, so the default moves only when it is checked on
                        // another currency.
                        if(idd == 0)
                        {
                            // The new row's id comes from addMena's return value because objMena's
                            // own id is not updated here.
                            long newId = db.addMena(objMena);
                            if(vychoz.isChecked())
                                db.setSysMena(newId);
                        }
                        else {
                            db.aktMena(objMena);

                            if(vychoz.isChecked())
                                db.setSysMena(objMena.getId());
                        }

                        // Reloads so the list and the default label show the saved values.
                        new DataLoad().execute();
                    }
                })
                .setNegativeButton(R.string.str_zrusit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_new supplies action_new, which opens an empty form through edit(0).
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_new:
                edit(0);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The list is registered in onCreate, so a long press on any row shows this single item.
        menu.add(0, DELETE_ID, 0, "Delete").setAlphabeticShortcut('d');
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case DELETE_ID:
                // info.id is the _id of the long-pressed row.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                delete(info.id);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void delete(final long rowId) {
        // Ids of zero or below cannot be real rows, so no dialog is shown for them.
        if (rowId > 0) {
            new AlertDialog.Builder(this).setTitle(R.string.str_odstranit_zaznam)
                    .setPositiveButton(R.string.ste_ano,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // delMena refuses the default or a used currency with its own toast.
                                    db.delMena(rowId);

                                    // Runs whether or not delMena removed the row, so the list
                                    // always matches the table afterwards.
                                    new DataLoad().execute();
                                }
                            })
                    .setNegativeButton(R.string.str_ne,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).show();
        }
    }

    @Override
    public void onStart(){
        // Reloads each time the screen becomes visible; the first run is also what assigns db.
        new DataLoad().execute();

        super.onStart();
    }

    /**
     * Binds one currency per row and labels the row that is the default.
     */
    private class AdapterMeny extends SimpleCursorAdapter {

        private int layout;

        private final LayoutInflater inflater;

        public AdapterMeny(Context context, int layout, Cursor c,
                           String[] from, int[] to) {
            super(context, layout, c, from, to);
            this.layout = layout;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent, so layout params on the row layout's root are not
            // applied.
            return inflater.inflate(layout, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The base class first fills the nazev and pozn views from mena and symbol.
            super.bindView(view, context, cursor);

            TextView vychozi = (TextView)view.findViewById(R.id.textView_row_formyuhrad_vychozi);

            // The else branch clears the label because list rows are recycled, and a reused view
            // would otherwise keep the label of the row it showed before. The system currency is
            // looked up once for every bound row.
            if(db.getSysMena().getId() == cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
                vychozi.setText(getString(R.string.str_vychozi));
            else
                vychozi.setText("");
        }
    }

    private class DataLoad extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; only the query happens here, while the adapter is built in
            // onPostExecute on the UI thread, as views require.
            db = new DatabaseEngine(getBaseContext());

            constantsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM tblMENA ORDER BY _id", null);

            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            // row_formyuhrad is reused: its nazev view shows mena, its pozn view shows symbol, and
            // its vychozi view carries the default label.
            ListAdapter adapter = new AdapterMeny(getBaseContext(), R.layout.row_formyuhrad,
                    constantsCursor, new String[]{"mena", "symbol"}, new int[]{R.id.textView_row_formyuhrad_nazev, R.id.textView_row_formyuhrad_pozn});
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the engine set by the most recent DataLoad.
        db.close();
    }

}
