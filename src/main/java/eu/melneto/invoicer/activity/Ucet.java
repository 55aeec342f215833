/*
 * Lists bank account rows from tblUcet and edits them in dialogs. DataLoad runs the query on a
 * background thread, then on the UI thread installs a new AdapterUcet and closes the cursor of the
 * adapter it replaced; it runs on each onStart and after each save or delete. Tapping a row or the
 * new menu item opens edit, which saves through addUcet or aktUcet and can make the account the
 * one db.getSysUcet returns. A long press offers Delete, which asks for confirmation first.
 * AdapterUcet labels the row whose _id matches that account.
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
import eu.melneto.invoicer.object.ObjUcet;

public class Ucet extends AppCompatActivity {
    /**
     * Created in onCreate with the base context and closed in onDestroy.
     */
    private DatabaseEngine db = null;
    /**
     * Written by DataLoad's background step and read in its onPostExecute; every DataLoad run
     * shares this one field.
     */
    private Cursor constantsCursor = null;
    ListView list = null;
    private boolean state = true;
    /**
     * Item id for the context menu's Delete entry.
     */
    private static final int DELETE_ID = Menu.FIRST + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_listview);
        db = new DatabaseEngine(getBaseContext());
        list = (ListView) findViewById(R.id.frag_listView_listview);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, final long id) {
                // id is the row's _id, because SimpleCursorAdapter reports the _id column as the
                // item id.
                edit(id);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(list);
    }

    /**
     * id 0 means a new account, filled from a blank ObjUcet; any other id loads that row.
     */
    private void edit(final long id) {
        View addView = LayoutInflater.from(this).inflate(R.layout.activity_ucet_editdialog, null);
        final EditText nazev = (EditText) addView.findViewById(R.id.editText_act_ucet_editdialog_nazev);
        final EditText cislo = (EditText) addView.findViewById(R.id.editText_act_ucet_editdialog_cislou);
        final EditText iban = (EditText) addView.findViewById(R.id.editText_act_ucet_editdialog_iban);
        final EditText swift = (EditText) addView.findViewById(R.id.editText_act_ucet_editdialog_swift);
        final Switch vychoz = (Switch) addView.findViewById(R.id.switch_act_ucet_editdialog_vychoz);
        final ObjUcet ucet;
        if (id != 0) ucet = db.getUcet(id);
        else ucet = new ObjUcet();
        // The switch starts on only for the current default account. Nothing here clears the
        // default, so leaving the switch off on save keeps the existing default.
        if (db.getSysUcet().getId() == ucet.getId()) vychoz.setChecked(true);
        nazev.setText(ucet.getNazev());
        cislo.setText(ucet.getCisloUctu());
        iban.setText(ucet.getIban());
        swift.setText(ucet.getSwift());
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_bankovniucty)
                .setView(addView)
                .setPositiveButton(R.string.str_ulozit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                ucet.setNazev(nazev.getText().toString());
                                ucet.setCisloUctu(cislo.getText().toString());
                                ucet.setIban(iban.getText().toString());
                                ucet.setSwift(swift.getText().toString());
                                if (id == 0) {
                                    // For a new account, the row id returned by addUcet is the one
                                    // made default.
                                    long newId = db.addUcet(ucet);
                                    if (vychoz.isChecked()) db.setSysUcet(newId);
                                } else {
                                    db.aktUcet(ucet);
                                    if (vychoz.isChecked()) db.setSysUcet(ucet.getId());
                                }
                                // Reloads the list so the edited values and the default label
                                // appear.
                                new DataLoad().execute();
                            }
                        }
                )
                .setNegativeButton(R.string.str_zrusit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }
                )
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
            case R.id.action_new:
                // 0 tells edit to create a new account.
                edit(0);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Single entry whose id DELETE_ID is matched in onContextItemSelected.
        menu.add(0, DELETE_ID, 0, "Delete").setAlphabeticShortcut('d');
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case DELETE_ID:
                // info.id is the _id of the long-pressed row.
                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                delete(info.id);
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    private void delete(final long rowId) {
        // Rows with an id of 0 or less are ignored, with no dialog.
        if (rowId > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_odstranit_zaznam)
                    .setPositiveButton(R.string.ste_ano,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // processDelete already starts a DataLoad, so confirming
                                    // starts two reloads; each one closes the cursor of the
                                    // adapter it replaces.
                                    processDelete(rowId);
                                    new DataLoad().execute();
                                }
                            }
                    )
                    .setNegativeButton(R.string.str_ne,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }
                    )
                    .show();
        }
    }

    private void processDelete(final long rowId) {
        db.delUcet(rowId);
        new DataLoad().execute();
    }

    @Override
    public void onStart() {
        // Reloads on every start, so the list is refreshed when the screen comes back into view.
        new DataLoad().execute();
        super.onStart();
    }

    /**
     * Queries off the UI thread and swaps the adapter on it.
     */
    private class DataLoad extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            constantsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM tblUcet ORDER BY _id", null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ListAdapter adapter = new AdapterUcet(getBaseContext(),
                    R.layout.row_formyuhrad,
                    constantsCursor,
                    new String[]{"nazev", "cislouctu"},
                    new int[]{R.id.textView_row_formyuhrad_nazev, R.id.textView_row_formyuhrad_pozn});
            // The old adapter's cursor is closed only after the new adapter is set, so the list
            // never reads a closed cursor. It is skipped when both adapters hold the same cursor
            // object.
            ListAdapter old = list.getAdapter();
            list.setAdapter(adapter);
            if (old != null && ((SimpleCursorAdapter) old).getCursor() != constantsCursor)
                ((SimpleCursorAdapter) old).getCursor().close();
            state = true;
        }

        @Override
        protected void onPreExecute() {
            state = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * SimpleCursorAdapter that inflates the row layout itself and, after the default binding, also
     * fills a label marking the default account.
     */
    private class AdapterUcet extends SimpleCursorAdapter {
        private final LayoutInflater inflater;
        private int layout;
        private Context mContext;
        private Context appContext;
        private Cursor cr;

        public AdapterUcet(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            this.layout = layout;
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
            cr = c;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent, using the layout id passed to the constructor.
            return inflater.inflate(layout, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The superclass binds the from/to columns, and the explicit setText calls below
            // repeat nazev and cislouctu.
            super.bindView(view, context, cursor);
            final TextView nazev = (TextView) view.findViewById(R.id.textView_row_formyuhrad_nazev);
            TextView pozn = (TextView) view.findViewById(R.id.textView_row_formyuhrad_pozn);
            TextView vychozi = (TextView) view.findViewById(R.id.textView_row_formyuhrad_vychozi);
            int Title_id = cursor.getColumnIndexOrThrow("_id");
            int Title_nazev = cursor.getColumnIndexOrThrow("nazev");
            int Title_cislouctu = cursor.getColumnIndexOrThrow("cislouctu");
            nazev.setText(cursor.getString(Title_nazev));
            pozn.setText(cursor.getString(Title_cislouctu));
            // db.getSysUcet() is queried for every bound row. For example, with default id 2, only
            // the row with _id 2 shows the label; the else branch clears the label on reused row
            // views.
            if (db.getSysUcet().getId() == cursor.getLong(Title_id)) {
                vychozi.setText(getString(R.string.str_vychozi));
            } else {
                vychozi.setText("");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        db.close();
    }
}
