/*
 * Shows the items that belong to one invoice, whose id comes from the hosting activity's intent,
 * and lets the user open or delete them. A background DataLoad task queries that invoice's item
 * rows. On the main thread it then installs a new cursor adapter, closes the previous cursor and
 * scrolls back to the saved row. Tapping a row opens the item screen with both the invoice id and
 * the item id. The context menu deletes a row after a confirmation dialog and then reloads, but
 * only while the state flag shows no load running.
 */
package eu.melneto.invoicer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.activity.Polozka;
import eu.melneto.invoicer.database.DatabaseEngine;

public class FakturaPolozka extends Fragment
{
    private static final int DELETE_ID = Menu.FIRST + 1;
	/**
	 * Created anew by each DataLoad and closed when that load finishes and again in onDestroy; the
	 * delete path calls the engine left by the last load.
	 */
	DatabaseEngine db;	
    /**
     * Intent extra key under which the hosting activity passes the invoice id; the same key is
     * used when opening an item.
     */
    public static String IDfaktury = "idf";
    /**
     * Invoice whose items are listed; -1 when the intent carries no id.
     */
    long id;
    /**
     * Cursor of the latest load; it stays with the list's adapter until the next load replaces and
     * closes it.
     */
    private Cursor constantsCursor = null;
    /**
     * False from the start of a load until its results are shown; a delete in that window starts
     * no second load.
     */
    private boolean state = true;
    /**
     * Row to scroll to after the next load; starts at 0, so the first load shows the top of the
     * list.
     */
    private int position = 0;

    ListView listView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {		
        super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
        Intent intent = (getActivity()).getIntent();
        id = intent.getLongExtra(IDfaktury, -1);
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) 
    {
        return inflater.inflate(R.layout.fragment_listview, container, false);
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
    {
        // Looked up through the activity, which finds the list because the fragment's view is
        // attached by this point.
        listView = (ListView) getActivity().findViewById(R.id.frag_listView_listview);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long idz) 
			{
				Intent intent = new Intent(parent.getContext(), Polozka.class);
              intent.putExtra("idf", id);
              // idz is the adapter's row id, the _id of the clicked item.
              intent.putExtra("idp", idz);
              startActivity(intent); 			
			}
		});

        registerForContextMenu(listView); 	 
    	
        super.onActivityCreated(savedInstanceState);
    }
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        menu.add(0, DELETE_ID, 0, "Delete").setAlphabeticShortcut('d');
    }
    public boolean onContextItemSelected(MenuItem item) 
    {
    	  boolean result = true;
    	  switch (item.getItemId()) 
    	  {
	      	case DELETE_ID:
	    	      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    	      delete(info.id);
	    	  	  break;
	    	  default:
	    	      result = super.onOptionsItemSelected(item);
    	  }	  
    	  return result;
    }
    private void delete(final long rowId)
    {
        // Ids of zero or below are ignored without showing a dialog.
        if (rowId > 0)
        {
            new AlertDialog.Builder(getActivity())
			.setTitle(R.string.str_odstranit_zaznam)
			.setPositiveButton(R.string.ste_ano, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton)
			    {
		    		processDelete(rowId);
			    }
			})
			.setNegativeButton(R.string.str_ne, new DialogInterface.OnClickListener() 
			{
			    // Cancelling only dismisses the dialog.
			    public void onClick(DialogInterface dialog, int whichButton) 
			    {
			    }
			}) 			 
			.show();
        }
    }
    private void processDelete(final long rowId)
    {
        db.delPolozka(rowId, id);
        // Remembers the cursor's current row so the reloaded list scrolls to that row.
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
            db = new DatabaseEngine(context);
            // The invoice id is concatenated into the SQL; with id 7 the query selects rows whose
            // reff is 7, ordered by _id.
            constantsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM tblPolozka WHERE reff="+ id +" ORDER BY _id", null);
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
                    new String[] {"nazev", "kod", "celkem"}, 
                    new int[] {R.id.textView_row_produkty_nazev, R.id.textView_row_produkty_kod, R.id.textView_row_produkty_cena}, 0);
            // Returning false for other columns lets the adapter bind them as plain text.
            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
            {            
              public boolean setViewValue(View view, Cursor cursor, int columnIndex)
              {
                boolean bound = false;
                // column 9 holds the total price, shown with two decimals
                if (columnIndex == 9) 
                {
                  Double celkem = cursor.getDouble(columnIndex);
                  TextView tv = (TextView) view;
                  // A total of 12.5 shows as 12.50, using the default locale's decimal separator.
                  tv.setText(String.format("%.2f", celkem));
                  bound = true;            
                }
                return bound;
              }
            });

            // The previous load's cursor is closed as its adapter is replaced.
            if (listView.getAdapter() != null && ((SimpleCursorAdapter) listView.getAdapter()).getCursor() != constantsCursor)
                ((SimpleCursorAdapter) listView.getAdapter()).getCursor().close();
            listView.setAdapter(adapter);
            listView.setSelection(position);
            db.close();        
            state = true;
        }
        @Override
        protected void onPreExecute() 
        {
        	// Runs on the main thread inside execute(), so the flag is cleared before any later
        	// delete can check it.
        	state = false;
        }
        @Override
        protected void onProgressUpdate(Void... values) 
        {
        }
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Reloads every time the fragment starts, so changes made in the item screen show on
        // return.
        new DataLoad().execute();
    }

}
