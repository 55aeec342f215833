/*
 * Shows the units stored in tblMerneJednotky in a ListView and edits them through dialogs. A row
 * tap or the action_new item opens edit, which loads or creates an ObjMernaJednotka, saves it
 * through db and may make it the default with setSysMerna. The long-press menu's delete asks for
 * confirmation and then removes the row. Every change, and each onStart, runs a DataLoad that
 * queries the table off the UI thread and puts a new AdapterMerne on the list. AdapterMerne shows
 * the name and note and marks the row whose _id equals db.getSysMerna().getId().
 */
package eu.melneto.invoicer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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
import eu.melneto.invoicer.object.ObjMernaJednotka;

/**
 * Lists the rows of tblMerneJednotky and lets the user add, edit and delete units and choose the
 * default one. db is created with the activity and serves every DataLoad, which onStart starts.
 */
public class MerneJednotky extends AppCompatActivity {

    /**
     * Item id of the context menu's only entry; onContextItemSelected matches on it.
     */
    private static final int DELETE_ID = (Menu.FIRST + 1);
    /**
     * Built when the activity object is constructed, with the activity as its context, and closed
     * in onDestroy.
     */
    private DatabaseEngine db = new DatabaseEngine(this);
    /**
     * Cursor from the latest DataLoad query; it is written on the background thread and handed to
     * the adapter in onPostExecute.
     */
    private Cursor constantsCursor = null;
    ListView list = null;
    private boolean state = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_listview);
        list = (ListView) findViewById(R.id.frag_listView_listview);
        // The id passed here is the row's _id from the cursor, so edit loads that unit.
        list.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                edit(id);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(list);
    }

    /**
     * An idd of 0 means a new unit, and any other value is treated as an existing _id. The
     * dialog's views are read only when Save is pressed, and the Save listener captures jednotka,
     * so that same object is updated or inserted.
     */
    private void edit(final long idd)
    {
        final View addView = LayoutInflater.from(this)
                .inflate(R.layout.activity_formyuhrad_editdialog, null);
        final EditText nazev = (EditText) addView.findViewById(R.id.editText_act_formyuhrad_editdialog_nazev);
        final EditText pozn = (EditText) addView.findViewById(R.id.editText_act_formyuhrad_editdialog_pozn);
        final Switch vychoz = (Switch) addView.findViewById(R.id.switch_act_formyuhrad_editdialog_vychozi);
        final ObjMernaJednotka jednotka;
        if(idd != 0)
        {
            jednotka = db.getMernaJednotka(idd);
        }
        else
        {
            jednotka = new ObjMernaJednotka();
        }
        // Pre-checks the switch when this unit is the current default.
        if(db.getSysMerna().getId() == jednotka.getId())
        {
            vychoz.setChecked(true);
        }
        nazev.setText(jednotka.getNazev());
        pozn.setText(jednotka.getPozn());
        new AlertDialog.Builder(this).setTitle(R.string.str_mernejednotky)
                .setView(addView)
                .setPositiveButton(R.string.str_ulozit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        jednotka.setNazev(nazev.getText().toString());
                        jednotka.setPozn(pozn.getText().toString());
                        // Unchecking the switch never clears the default; the default only moves
                        // when the switch is checked on Save.
                        if(idd == 0)
                        {
                            // The id returned by the insert is the one passed to setSysMerna.
                            long newId = db.addMernaJednotka(jednotka);
                            if(vychoz.isChecked())
                            {
                                db.setSysMerna(newId);
                            }
                        }
                        else
                        {
                            db.aktMernaJednotka(jednotka);
                            if(vychoz.isChecked())
                            {
                                db.setSysMerna(jednotka.getId());
                            }
                        }
                        // Reloads the list so the new name and the default marker show.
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
        getMenuInflater().inflate(R.menu.menu_new, menu);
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
            case R.id.action_new:
                // 0 makes edit start from an empty ObjMernaJednotka.
                edit(0);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, DELETE_ID, 0, "Delete").setAlphabeticShortcut('d');
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case DELETE_ID:
                // info.id is the _id of the long-pressed row, supplied by the cursor adapter.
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
        // An id of 0 or below is ignored, and no dialog opens.
        if (rowId > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_odstranit_zaznam)
                    .setPositiveButton(R.string.ste_ano, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            processDelete(rowId);
                            new DataLoad().execute();
                        }
                    })
                    .setNegativeButton(R.string.str_ne,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                }
                            }).show();
        }

    }

    private void processDelete(long rowId) {
        // Removes the row and queues a reload; the confirm listener in delete queues another
        // reload after this returns.
        db.delMernaJednotka(rowId);
        new DataLoad().execute();
    }

    @Override
    public void onStart() {
        // Reloads each time the activity becomes visible, so changes made elsewhere show up.
        new DataLoad().execute();
        super.onStart();
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        // Closes the helper that served every query of this activity.
        db.close();
    }

    /**
     * Its callbacks run in order: onPreExecute clears state, doInBackground fills constantsCursor,
     * and onPostExecute binds that cursor and sets state again.
     */
    private class DataLoad extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // The query runs off the UI thread; only the adapter is built in onPostExecute.
            constantsCursor = db
                    .getReadableDatabase()
                    .rawQuery(
                            "SELECT * FROM tblMerneJednotky ORDER BY _id",
                            null);
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // The previous load's cursor is closed as its adapter is replaced (two loads started
            // together both leave the later cursor in constantsCursor).
            if (list.getAdapter() != null && ((SimpleCursorAdapter) list.getAdapter()).getCursor() != constantsCursor)
                ((SimpleCursorAdapter) list.getAdapter()).getCursor().close();
            // The from/to arrays map nazev and pozn onto the row's two text views, which bindView
            // also sets itself.
            ListAdapter adapter = new AdapterMerne(getBaseContext(), R.layout.row_formyuhrad, constantsCursor, new String[] { "nazev",
                    "pozn" }, new int[] { R.id.textView_row_formyuhrad_nazev, R.id.textView_row_formyuhrad_pozn });

            list.setAdapter(adapter);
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
     * Adds a third view, vychozi, that no cursor column maps to, so bindView fills it.
     */
    private class AdapterMerne extends SimpleCursorAdapter {
        private final LayoutInflater inflater;
        private int layout;
        private Context mContext;
        private Cursor cr;
        private Context appContext;

        public AdapterMerne(final Context context, final int layout,
                            final Cursor c, final String[] from, final int[] to) {
            super(context, layout, c, from, to);
            this.layout = layout;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
            this.cr = c;
        }

        @Override
        public View newView(final Context context, final Cursor cursor,
                            final ViewGroup parent) {
            // Inflated without a parent, so the row is not attached here; the ListView adds it.
            return inflater.inflate(layout, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // super.bindView fills the from/to views. The lines below overwrite them from the same
            // columns and then set vychozi.
            super.bindView(view, context, cursor);
            TextView nazev = (TextView) view.findViewById(R.id.textView_row_formyuhrad_nazev);
            TextView pozn = (TextView) view.findViewById(R.id.textView_row_formyuhrad_pozn);
            TextView vychozi = (TextView) view.findViewById(R.id.textView_row_formyuhrad_vychozi);

            int Title_id = cursor.getColumnIndexOrThrow("_id");
            int Title_nazev = cursor.getColumnIndexOrThrow("nazev");
            int Title_pozn = cursor.getColumnIndexOrThrow("pozn");

            nazev.setText(cursor.getString(Title_nazev));
            pozn.setText(cursor.getString(Title_pozn));
            // getSysMerna is queried for each bound row, so rows bound later show the default as
            // it is stored at that moment.
            if(db.getSysMerna().getId() == cursor.getLong(Title_id))
            {
                vychozi.setText(getString(R.string.str_vychozi));
            }
            else
            {
                // Row views are reused, so a row that is not the default must clear any marker a
                // recycled view still shows.
                vychozi.setText("");
            }

        }
    }
}
