/*
 * Lists the payment-method records of table tblFormyUhrad and lets the user add, edit and delete
 * them and mark one as the default. Loading goes through the inner DataLoad task. Its background
 * step queries every row, ordered by _id, into the shared constantsCursor field. Its UI step wraps
 * that cursor in an AdapterUhrady and swaps it into the list. A tap on a row or the new action
 * opens the edit dialog, a long press offers deletion, and each save or delete starts a fresh
 * DataLoad so the list and its default label follow the database.
 */
package eu.melneto.invoicer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import eu.melneto.invoicer.object.ObjFormaUhrady;

public class FormyUhrad extends AppCompatActivity {

    /**
     * Item id of the context-menu delete entry; Menu.FIRST is 1, so the value is 2, and
     * onContextItemSelected matches on it.
     */
    private static final int DELETE_ID = Menu.FIRST + 1;

    /**
     * Opened in onCreate and used by the dialogs, the row adapter and the background load until
     * onDestroy closes it.
     */
    private DatabaseEngine db = null;

    /**
     * Written by DataLoad.doInBackground on a worker thread and read by onPostExecute on the UI
     * thread, where it becomes the list adapter's cursor.
     */
    private Cursor constantsCursor = null;

    ListView list = null;

    /**
     * Set false when a load starts and true once its result has been placed in the list.
     */
    private boolean state = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_listview);

        db = new DatabaseEngine(getBaseContext());

        list = (ListView)this.findViewById(R.id.frag_listView_listview);

        // The id given here is the row's _id from the cursor adapter, so a tap edits that stored
        // record.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit(id);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A long press on a row then opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
    }

    /**
     * idd 0 opens an empty form and saving inserts it; any other value loads that record and
     * saving updates it.
     */
    private void edit(long idd) {
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated without a parent because the AlertDialog takes the view through setView.
        final View addView = factory.inflate(R.layout.activity_formyuhrad_editdialog, null);

        final EditText nazev = (EditText)addView.findViewById(R.id.editText_act_formyuhrad_editdialog_nazev);
        final EditText pozn = (EditText)addView.findViewById(R.id.editText_act_formyuhrad_editdialog_pozn);

        final Switch vychoz = (Switch)addView.findViewById(R.id.switch_act_formyuhrad_editdialog_vychozi);

        // Final so the save listener below fills and stores the same object the fields were filled
        // from.
        final ObjFormaUhrady forma;

        if(idd != 0)
            forma = db.getFormaUhrady(idd);
        else
            forma = new ObjFormaUhrady();

        // The switch starts on only when this record is the one stored as default; otherwise it
        // keeps the state from the layout.
        if(db.getSysForma().getId() == forma.getId())
            vychoz.setChecked(true);

        nazev.setText(forma.getNazev());
        pozn.setText(forma.getPozn());

        new AlertDialog.Builder(this)
                .setTitle(R.string.str_formaUhr)
                .setView(addView)
                .setPositiveButton(R.string.str_ulozit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        forma.setNazev(nazev.getText().toString());
                        forma.setPozn(pozn.getText().toString());

                        // A new record has no id until addFormaUhrady returns one, so that
                        // returned id, not forma.getId(), is what becomes the default.
                        if(idd == 0)
                        {
                            long newId = db.addFormaUhrady(forma);
                            // Only a checked switch writes the default; with the switch off,
                            // whichever record is default now stays so.
                            if(vychoz.isChecked())
                                db.setSysForma(newId);
                        }
                        else {
                            db.aktFormaUhrady(forma);

                            if(vychoz.isChecked())
                                db.setSysForma(forma.getId());
                        }

                        // aktualizace listview
                        new DataLoad().execute();
                    }
                })
                .setNegativeButton(R.string.str_zrusit, new DialogInterface.OnClickListener() {
                    // Nothing typed into the fields is copied to forma or stored on this path.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Zrušení dialogu
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_new, menu);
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

    // MENU koše
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The label is a fixed string rather than a resource, and the same entry is added
        // whichever row was pressed.
        menu.add(0, DELETE_ID, 0, "Delete").setAlphabeticShortcut('d');
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case DELETE_ID:
                // For a list backed by a cursor adapter, info.id is the pressed row's _id value.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                delete(info.id);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void delete(final long rowId) {

        // Only positive ids get a confirmation dialog; 0 or a negative id returns without doing
        // anything.
        if (rowId > 0) {
            new AlertDialog.Builder(this).setTitle(R.string.str_odstranit_zaznam)
                    .setPositiveButton(R.string.ste_ano,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // processDelete starts a reload of its own, so each confirmed
                                    // delete runs two DataLoad tasks, a case the cursor check in
                                    // onPostExecute allows for.
                                    processDelete(rowId);

                                    new DataLoad().execute();
                                }
                            })
                    .setNegativeButton(R.string.str_ne,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Nedelam nic
                                }
                            }).show();
        }
    }

    /**
     * Deletes by id and reloads without asking, so callers confirm with the user first.
     */
    private void processDelete(long rowId) {
        db.delFormaUhrady(rowId);

        new DataLoad().execute();
    }

    @Override
    public void onStart(){
        // Runs each time the activity becomes visible, so changes made while it was hidden show up
        // on return.
        new DataLoad().execute();

        super.onStart();
    }

    /**
     * Renders one payment method per row: name, note, and a default label filled only for the row
     * whose _id matches the stored default.
     */
    private class AdapterUhrady extends SimpleCursorAdapter {

        private int layout;

        private final LayoutInflater inflater;

        private Context appContext;
        private Context mContext;
        private Cursor cr;

        public AdapterUhrady(Context context, int layout, Cursor c,
                              String[] from, int[] to) {
            super(context, layout, c, from, to);
            this.layout = layout;
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
            this.cr = c;

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent, so the layout's own root becomes the row view.
            return inflater.inflate(layout, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // super fills the nazev and pozn views through the from/to mapping given in
            // onPostExecute; the lines below set the same text again and add the default label.
            super.bindView(view, context, cursor);

            TextView nazev = (TextView) view.findViewById(R.id.textView_row_formyuhrad_nazev);
            TextView pozn = (TextView)view.findViewById(R.id.textView_row_formyuhrad_pozn);
            TextView vychozi = (TextView)view.findViewById(R.id.textView_row_formyuhrad_vychozi);

            int Title_id = cursor.getColumnIndexOrThrow("_id");
            int Title_nazev = cursor.getColumnIndexOrThrow("nazev");
            int Title_pozn = cursor.getColumnIndexOrThrow("pozn");

            nazev.setText(cursor.getString(Title_nazev));
            pozn.setText(cursor.getString(Title_pozn));

            // Asks the database for the default on every bound row; with default id 3, the row
            // whose _id is 3 shows the label and every other row gets an empty string, which also
            // clears a label left on a recycled view.
            if(db.getSysForma().getId() == cursor.getLong(Title_id))
                vychozi.setText(getString(R.string.str_vychozi));
            else
                vychozi.setText("");
        }
    }

    private class DataLoad extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a worker thread; it only stores the cursor and touches no views.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Pripojeni DB
            SQLiteDatabase readable = db.getReadableDatabase();

            // Nacist data
            constantsCursor = readable.rawQuery("SELECT * FROM tblFormyUhrad ORDER BY _id", null);

            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            // Vlozeni dat do listview
            ListAdapter adapter = new AdapterUhrady(getBaseContext(), R.layout.row_formyuhrad,
                    constantsCursor, new String[]{"nazev", "pozn"}, new int[]{R.id.textView_row_formyuhrad_nazev, R.id.textView_row_formyuhrad_pozn});
            // The old adapter is kept so its cursor is closed only after the list has switched to
            // the new one; closing first would leave the list bound to a closed cursor.
            ListAdapter old = list.getAdapter();
            list.setAdapter(adapter);
            // The cursor of the replaced list is closed; two loads in a row may share one.
            if (old != null && ((SimpleCursorAdapter) old).getCursor() != constantsCursor)
                ((SimpleCursorAdapter) old).getCursor().close();

            state = true;

        }

        /**
         * Runs on the UI thread before doInBackground starts.
         */
        @Override
        protected void onPreExecute() {
            state = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database helper opened in onCreate.
        db.close();
    }

}
