/*
 * Shows the rows of tblProdukt sorted by nazev. Tapping a row opens Produkt to edit it, and the
 * new menu item opens Produkt to create one. A long press deletes a row after a confirmation.
 * DataLoad opens a DatabaseEngine, queries in the background, binds the list on the UI thread and
 * closes the engine. The state flag stops a delete from starting a second load while one is
 * running, and position carries the cursor position across that reload.
 */
package eu.melneto.invoicer.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.activity.Produkt;
import eu.melneto.invoicer.database.DatabaseEngine;

/**
 * Product catalogue sorted by name, with delete from the context menu.
 */
public class Produkty extends Fragment
{
    /**
     * Context-menu item id for delete.
     */
    private static final int DELETE_ID = Menu.FIRST + 2;
    private DatabaseEngine db = null;
    private Cursor constantsCursor = null;
    /**
     * False from onPreExecute until onPostExecute finishes, that is, while a DataLoad is running.
     */
    private boolean state = true;
    /**
     * Cursor position saved before a reload and restored with setSelection afterwards.
     */
    private int position = 0;

    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this the activity never calls this fragment's onCreateOptionsMenu, and the new
        // item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedState)
    {
        // Found through the activity because this fragment's view sits in the activity's
        // container. The id must be unique on screen, which holds while only one list fragment is
        // shown at a time.
        listView = (ListView) (getActivity()).findViewById(R.id.frag_listView_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idz)
            {
                Intent intent = new Intent(getActivity(), Produkt.class);
                // The tapped row's _id tells Produkt which record to load; the new item below
                // sends no id.
                intent.putExtra(Produkt.IDzaznamu, idz);
                startActivity(intent);
            }
        });
        // Makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);

        super.onActivityCreated(savedState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_new, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.action_new:
                Intent intent = new Intent(getActivity(), Produkt.class);
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.add(0, DELETE_ID, 0, "Delete").setAlphabeticShortcut('d');
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case DELETE_ID:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // info.id is the _id of the long-pressed row.
                delete(info.id);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void delete(final long rowId)
    {
        // Only positive ids can be real rows; other ids show no dialog.
        if (rowId > 0)
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.str_odstranit_zaznam)
                    .setPositiveButton(R.string.ste_ano, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            processDelete(rowId);
                        }
                    })
                    .setNegativeButton(R.string.str_ne, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    })
                    .show();
        }
    }

    private void processDelete(final long rowId)
    {
        db.delProdukt(rowId);
        // Saved so the reloaded list scrolls back near where it was. The reload is skipped when a
        // DataLoad is already running, because state is then false.
        position = constantsCursor.getPosition();
        if (state == true)
            new DataLoad().execute();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        db.close();
    }

    private class DataLoad extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            Context context = getActivity();
            // null once the fragment has left its activity before the load ran
            if (context == null)
                return null;
            // Each load opens a fresh engine, and onPostExecute closes it after binding.
            db = new DatabaseEngine(context);
            constantsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM tblProdukt ORDER BY nazev ASC;", null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // the fragment has left its activity while the load ran
            if (getActivity() == null)
                return;
            SimpleCursorAdapter adapter;
            adapter = new SimpleCursorAdapter(getActivity().getBaseContext(),
                    R.layout.row_produkty,
                    constantsCursor,
                    new String[] {"nazev", "kod", "cena"},
                    new int[] {R.id.textView_row_produkty_nazev, R.id.textView_row_produkty_kod, R.id.textView_row_produkty_cena});
            // cena is column 4 of tblProdukt, shown with two decimals as in PolozkaPick.
            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
            {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex)
                {
                    // Returning false for every other column leaves nazev and kod to the adapter's
                    // default text binding.
                    if (columnIndex == 4)
                    {
                        ((TextView) view).setText(String.format("%.2f", cursor.getDouble(columnIndex)));
                        return true;
                    }
                    return false;
                }
            });

            listView.setAdapter(adapter);
            // After the first load position is still 0, the top; later it holds the value saved in
            // processDelete.
            listView.setSelection(position);
            db.close();
            // Lets the next delete start its own reload.
            state = true;
        }

        @Override
        protected void onPreExecute()
        {
            state = false;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so changes made in Produkt show when the fragment comes back.
        new DataLoad().execute();
    }
}
