/*
 * Lists the rows of tblDPH, each with a whole-number sazba and a pozn text, and lets the user add,
 * edit and delete them. A DataLoad task queries the table in the background and swaps a new
 * SimpleCursorAdapter into the ListView on the UI thread; it runs on every onStart and after each
 * save or delete. Tapping a row opens edit with that row's id, the action bar's new item opens
 * edit with 0 to create a row, and the long-press context menu leads through a confirmation to
 * processDelete.
 */
package eu.melneto.invoicer.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjDPH;

public class DPHacka extends ActionBarActivity {
    /**
     * Id of the single context-menu item; onContextItemSelected matches on it to start a delete.
     */
    private static final int DELETE_ID = Menu.FIRST + 1;

    /**
     * Created with the activity and used by every DataLoad; onDestroy closes it.
     */
    private DatabaseEngine db = new DatabaseEngine(this);
    /**
     * Cursor from the latest DataLoad; the adapter that shows it keeps it open, and the next load
     * closes it when swapping adapters.
     */
    private Cursor constantsCursor = null;
    ListView list = null;

    /**
     * False while a DataLoad is running, set back to true once its adapter is in place.
     */
    private boolean state = true;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_listview);

            list = (ListView) findViewById(R.id.frag_listView_listview);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The row with _id 1 is shown but refused for editing with a toast; every
                    // other row opens the edit dialog for its id.
                    if (id == 1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.str_nelzeeditovat), Toast.LENGTH_SHORT).show();
                    } else {
                        edit(id);
                    }

                }
            });

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            registerForContextMenu(list);
        }

    /**
     * One dialog serves both cases: idd 0 starts from a new ObjDPH that is inserted with addDPH,
     * while any other id loads that row with getDPH and saves it back with aktDPH. The fields
     * start from the object's values, so a new entry shows whatever the ObjDPH constructor sets.
     */
    private void edit(final long idd) {
        View addView = null;
        LayoutInflater factory = LayoutInflater.from(this);
        addView = factory.inflate(R.layout.activity_dphacka_wrapperedit, null);


        final EditText sazba = (EditText) addView.findViewById(R.id.editText_act_dphacka_sazba);
        final EditText pozn = (EditText) addView.findViewById(R.id.editText_act_dphacka_pozn);


        final ObjDPH dph;

        if (idd != 0) {
            dph = db.getDPH(idd);
        } else {
            dph = new ObjDPH();
        }


        sazba.setText(Integer.toString(dph.getSazba()));
        pozn.setText(dph.getPozn());

        new AlertDialog.Builder(this)
                .setTitle(R.string.str_upravadph)
                .setView(addView)
                .setPositiveButton(R.string.str_ulozit, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Empty or non-numeric text, or a number beyond int range, is saved as 0
                        // rather than rejected; for example "15.5" fails parseInt and stores 0.
                        try {
                            dph.setSazba(Integer.parseInt(sazba.getText().toString()));
                        } catch (Exception e) {
                            dph.setSazba(0);
                        }

                        dph.setPozn(pozn.getText().toString());

                        // The id captured when the dialog opened, not anything on the object,
                        // decides between insert and update.
                        if (idd == 0) {

                            db.addDPH(dph);

                        } else {
                            db.aktDPH(dph);
                        }


                        // Reload so the list shows the saved values.
                        new DataLoad().execute();
                    }
                }).setNegativeButton(R.string.str_zrusit, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


            }
        })


                .show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_new supplies action_new, which onOptionsItemSelected turns into edit(0) to create a
        // row.
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate simply finishes, returning to whichever activity
            // opened this one.
            case android.R.id.home:
                finish();
                ret = true;
                break;

            case R.id.action_new:

                edit(0);
                ret = true;
                break;

            default:

                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The same single item appears for every row; which row was pressed comes later from the
        // item's menu info.
        menu.add(0, DELETE_ID, 0, "Delete").setAlphabeticShortcut('d');
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean ret;

        switch (item.getItemId()) {
            case DELETE_ID:
                // info.id is the row's _id supplied by the cursor adapter, not its position in the
                // list.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                delete(info.id);


                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;

    }


    /**
     * Ids of 0 or below are ignored without any dialog; otherwise the user must confirm before
     * processDelete runs.
     */
    private void delete(final long rowId) {
        if (rowId > 0) {


            new AlertDialog.Builder(this)

                    .setTitle(R.string.str_odstranit_zaznam)
                    .setPositiveButton(R.string.ste_ano, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            processDelete(rowId);
                            new DataLoad().execute();
                        }
                    }).setNegativeButton(R.string.str_ne, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {


                }
            }).show();
        }
    }


    /**
     * Removes the row with delDPH and starts a reload so it disappears from the list.
     */
    private void processDelete(long rowId) {

        db.delDPH(rowId);
        new DataLoad().execute();

    }


    @Override
    public void onStart() {

        // Runs on every start, so changes made elsewhere appear.
        new DataLoad().execute();

        super.onStart();
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        db.close();
    }


    /**
     * The query runs off the UI thread, while onPreExecute and onPostExecute run on it, which is
     * why the adapter swap is done in onPostExecute.
     */
    private class DataLoad extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {


            // SELECT * brings along _id, which SimpleCursorAdapter needs, together with the sazba
            // and pozn columns that the row layout binds.
            constantsCursor = db.getReadableDatabase().rawQuery(
                    "SELECT * FROM tblDPH ORDER BY _id", null);


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {


            // The previous load's cursor is closed as its adapter is replaced (two loads started
            // together both leave the later cursor in constantsCursor).
            if (list.getAdapter() != null && ((SimpleCursorAdapter) list.getAdapter()).getCursor() != constantsCursor)
                ((SimpleCursorAdapter) list.getAdapter()).getCursor().close();
            // Each column in the first array fills the view at the same index in the second: sazba
            // to the sazba text view, pozn to the pozn one.
            ListAdapter adapter = new SimpleCursorAdapter(getBaseContext(), R.layout.row_dph_velke, constantsCursor,
                    new String[]{"sazba", "pozn"}, new int[]{
                    R.id.textView_row_dph_velke_sazba, R.id.textView_row_dph_velke_pozn
            });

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
}
