/*
 * Lists contacts ordered by name with a live filter on the name, opens a contact on tap, starts a
 * new one from the menu, and deletes from a long-press menu after confirmation. A DataLoad task
 * runs the query in the background and installs a new cursor adapter on the main thread. The
 * filter text, the state flag and the saved position are shared by the search callbacks, the
 * delete path and the load. Search and delete start a load only when none is running, and a
 * running load reloads when it ends if the filter changed meanwhile.
 */
package eu.melneto.invoicer.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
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

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.activity.Kontakt;
import eu.melneto.invoicer.database.DatabaseEngine;

public class Kontakty extends Fragment
{
	    private static final int ADD_ID = Menu.FIRST+1;
	    private static final int DELETE_ID = Menu.FIRST + 2;
	    private static final int EDIT_ID = Menu.FIRST + 3;
	    private static final int EXPORT_ID = Menu.FIRST + 4;
	    /**
	     * Created by each load and closed when it finishes; the delete path calls the engine the
	     * last load left.
	     */
	    private DatabaseEngine db = null;
	    private Cursor constantsCursor = null;
	    /**
	     * WHERE clause for the name filter, empty to list all contacts.
	     */
	    private String searchStr = "";
	    private boolean state = true;
	    /**
	     * Row to scroll to after the next load; set by processDelete.
	     */
	    private int position = 0;

	    ListView listView;
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {		
	     super.onCreate(savedInstanceState);
	     setHasOptionsMenu(true);
	 }
    private void doMySearch(String query)
    {
        // For ann the clause is WHERE nazev like '%ann%', matching the text anywhere in nazev.
        searchStr = " WHERE nazev like " + "'%" + query + "%'";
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
        listView = (ListView) (getActivity()).findViewById(R.id.frag_listView_listview);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long idz) 
			{
				Intent intent = new Intent(getActivity(), Kontakt.class);
	             // The contact's _id is passed under the key id.
	             intent.putExtra("id", idz);
	             startActivity(intent);
			}
		});
	    registerForContextMenu(listView); 	 

    	super.onActivityCreated(savedState);

    }
@Override
public void onCreateOptionsMenu(Menu menu,
        MenuInflater inflater)
{
  inflater.inflate(R.menu.menu_new, menu);
	inflater.inflate(R.menu.menu_search, menu);
	
	MenuItem searchItem = menu.findItem(R.id.action_search);
	final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
	
	searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
	{
		@Override
		public boolean onQueryTextSubmit(String query) 
		{
			// Filtering already runs on each change, so submit needs no handling of its own.
			return false;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) 
		{
       if(!"".equals(newText))
       {
           doMySearch(searchView.getQuery().toString().replaceAll("'", ""));
           // state is false while a load is running. Changes typed then do not start another load;
           // that load reloads with the current text when it ends.
           if (state == true)
					new DataLoad().execute();
       }
       else
       {
				// An emptied box removes the filter.
				searchStr = "";
               if (state == true)
                   new DataLoad().execute();
       }     
			
			return false;
		}
	});
	
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
        	case  R.id.action_new:
                // Unlike a tap on a row, this opens Kontakt without an id extra.
                Intent intent = new Intent(getActivity(), Kontakt.class);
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
    public boolean onContextItemSelected(MenuItem item) 
    {
    	  boolean result = true;
    	  switch (item.getItemId()) 
    	  {
	      	case DELETE_ID:
	    	      // info.id is the long-pressed row's _id.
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
        // Ids of zero or below are ignored without a dialog.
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
			    public void onClick(DialogInterface dialog, int whichButton) 
			    {
			    }
			}) 			 
			.show();
        }
    }
    private void processDelete(final long rowId) 
    {
            // Removes the contact through the engine from the last load.
            db.delKontakt(rowId);
        // The cursor's current row becomes the scroll target after the reload.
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
        private String hledano;
        @Override
        protected Void doInBackground(Void... params) 
        {
            Context context = getActivity();
            // null once the fragment has left its activity before the load ran
            if (context == null)
                return null;
            db = new DatabaseEngine(context);                
            // Contacts are ordered by nazev ascending; with no filter every row is returned.
            constantsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM tblKontakt" + searchStr + " ORDER BY nazev ASC;", null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) 
        {
            // the fragment has left its activity while the load ran
            if (getActivity() == null)
                return;
        	SimpleCursorAdapter adapter;
            // Only the nazev column is bound, to the row's single text view.
            adapter = new SimpleCursorAdapter(getActivity().getBaseContext(),
            		R.layout.row_kontakty,
                    constantsCursor, 
                    new String[] {"nazev"}, 
                    new int[] {R.id.textView_row_kontakty_nazev});

            // The previous load's cursor is closed as its adapter is replaced.
            if (listView.getAdapter() != null && ((SimpleCursorAdapter) listView.getAdapter()).getCursor() != constantsCursor)
                ((SimpleCursorAdapter) listView.getAdapter()).getCursor().close();
            listView.setAdapter(adapter);
            listView.setSelection(position);
            db.close();        
            state = true;
            // Text typed while this load ran started no load of its own, so it is loaded now.
            if (!searchStr.equals(hledano))
                new DataLoad().execute();
        }
        @Override
        protected void onPreExecute() 
        {
        	state = false;
        	// Records the filter in force as this load starts.
        	hledano = searchStr;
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
        // Reloads on every start, so changes made in Kontakt appear on return.
        new DataLoad().execute();
    }
}
