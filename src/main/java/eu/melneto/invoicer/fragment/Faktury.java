/*
 * Lists invoices with a live text filter, opens one for editing on tap, creates new ones from the
 * menu, and offers delete and mail from a long-press menu. DataLoad runs the invoice query with
 * the current filter off the main thread and installs an AdapterFakturyFrag. That adapter formats
 * each row's number, total, currency and paid or overdue status. searchStr, state and position are
 * shared by the menu callbacks, the delete path and the load. A filter change or delete starts a
 * load only when none is running, and a running load reloads when it ends if the filter changed
 * meanwhile.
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
import android.widget.TextView;
import android.widget.Toast;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.activity.Faktura;
import eu.melneto.invoicer.activity.Predplatne;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjFaktura;

import java.util.Calendar;

public class Faktury extends Fragment
{
    private static final int MAIL_ID = Menu.FIRST + 1;
    private static final int DELETE_ID = Menu.FIRST + 2;
    private static final int DRAW_ID = Menu.FIRST + 3;
    private static final int EXPORT_ID = Menu.FIRST + 4;
    private static final int LIST_ID = 112;
    ListView listView;
    private Cursor constantsCursor = null;
    /**
     * Set by each DataLoad and closed when it finishes; menu actions and row binding call into the
     * engine from the last load.
     */
    private DatabaseEngine db = null;
    /**
     * WHERE clause appended to the invoice query, empty for no filter; built by doMySearch.
     */
    private String searchStr = "";
    /**
     * False while a load runs; filter changes and deletes check it before starting another load.
     */
    private boolean state = true;
    /**
     * Row to show after a reload; saved by onPause and by processDelete.
     */
    private int position = 0;
    boolean p = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    private void doMySearch(String query)
    {

        // Matches the text anywhere in the rada, knazev or celkem column: for abc the clause is
        // WHERE rada like '%abc%' OR knazev like '%abc%' OR celkem like '%abc%'. The caller strips
        // single quotes, so the text stays inside the quoted literals.
        searchStr = " WHERE rada like " + "'%" + query + "%'" + " OR knazev like " + "'%" + query + "%'" + " OR celkem like '%" + query + "%'";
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
        listView = (ListView) getActivity().findViewById(R.id.frag_listView_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idz)
            {
                Intent intent = new Intent(getActivity(), Faktura.class);
              // idz is the invoice's _id.
              intent.putExtra(Faktura.IDfaktury, idz);
              startActivity(intent);
            }
        });

        super.onActivityCreated(savedInstanceState);
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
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
			// Filtering already happens on every change; returning false lets the SearchView
			// handle the submit itself.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText)
		{
			 if(!"".equals(newText))
			 {
			    // The query is read from the view and has its single quotes removed before it
			    // becomes SQL.
			    doMySearch(searchView.getQuery().toString().replaceAll("'", ""));
			    // Changes typed while a load is running do not start another load. That load
			    // reloads with the current text when it ends.
			    if (state == true)
						new DataLoad().execute();
			 }
			 else
			 {
					// Clearing the box drops the WHERE clause and lists every invoice.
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
            case R.id.action_new:
               // When getSystemLimit returns anything but 7007, creation is capped by the check
               // below.
               if (db.getSystemLimit() != 7007)
               {
                  // A value of 15 or more from getSysFakid shows the limit message and opens
                  // Predplatne instead of creating an invoice.
                  if (db.getSysFakid() >= 15)
                  {
                     Toast.makeText(getActivity(), getString(R.string.str_limitdosazen), Toast.LENGTH_LONG).show();
                     Intent intent = new Intent(getActivity(), Predplatne.class);
                     startActivity(intent);
                     // The result then comes from the superclass rather than the true set above.
                     result = super.onOptionsItemSelected(item);
                     break;
                  }
               }

               // A new invoice row is built from the engine's getSystem and getSysForma values,
               // and its id is stored with setSysFakid, the value the limit check reads next time.
               long id = db.addFaktura(new ObjFaktura(db.getSystem(), db.getSysForma()));
               db.setSysFakid(id);
                Intent intent = new Intent(getActivity(), Faktura.class);
               // The editor opens on the freshly inserted row.
               intent.putExtra(Faktura.IDfaktury, id);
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
        menu.add(0, DELETE_ID, 0, "Delete").setAlphabeticShortcut('e');
        menu.add(0, MAIL_ID, 0, "Mail").setAlphabeticShortcut('m');
    }
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        // Read before the switch, so every context item has the long-pressed row's adapter info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId())
        {
            case DELETE_ID:
                delete(info.id);
                break;
            case MAIL_ID:
                // Mails the invoice straight through the engine, with no confirmation.
                db.mailFaktura(info.id);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    private void delete(final long rowId)
    {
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
            // One array serves both statements. As format arguments it supplies its single
            // element, so row 42 gives DELETE FROM tblPolozka WHERE reff IN (42);, and as bind
            // arguments it fills the ? in the next statement.
            String[] args = {String.valueOf(rowId)};
            // remove the invoice's items first, then the invoice itself
            db.getWritableDatabase().execSQL(String.format("DELETE FROM tblPolozka WHERE reff IN (%s);", args));
            db.getWritableDatabase().delete("tblFaktura", "_id=?", args);
        // The cursor's current row becomes the scroll target, replacing the one onPause saved.
        position = constantsCursor.getPosition();
        if (state == true)
            new DataLoad().execute();
    }

    @Override
    public void onStart()
    {
        // The load is started before super.onStart, and its results reach the list later on the
        // main thread.
        new DataLoad().execute();
        super.onStart();

    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        db.close();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Saves the first visible row so that the load started by the next onStart scrolls back to
        // it.
        position = listView.getFirstVisiblePosition();
    }

    private class DataLoad extends AsyncTask<Void, Void, Void>
    {
        /**
         * Filter in force when this load started, compared with the current one when it ends.
         */
        private String hledano;
        @Override
        protected Void doInBackground(Void... params)
        {
            Context context = getActivity();
            // null once the fragment has left its activity before the load ran
            if (context == null)
                return null;
            db = new DatabaseEngine(context);
            // With no filter this selects every invoice, ordered by cislo.
            constantsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM tblFaktura" + searchStr + " ORDER BY cislo", null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // the fragment has left its activity while the load ran
            if (getActivity() == null)
                return;
            SimpleCursorAdapter adapter;
            // The adapter binds the listed columns first and then overwrites them with formatted
            // values in bindView.
            adapter = new AdapterFakturyFrag(getActivity().getBaseContext(),
                    R.layout.row_faktury,
                    constantsCursor,
                    new String[]{"cislo", "celkem", "knazev", "placeno"},
                    new int[]{R.id.textView_row_faktury_cislo, R.id.textView_row_faktury_celkem, R.id.textView_row_faktury_nazev, R.id.textView_row_faktury_zaplaceno});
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
            // Runs on the main thread inside execute(), recording the filter in force as the load
            // starts.
            hledano = searchStr;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
        }
    }
    /**
     * Cursor adapter for invoice rows that adds what the plain column binding cannot: padded
     * invoice numbers, currency symbols, and paid, unpaid or overdue status with a colour.
     */
    private class AdapterFakturyFrag extends SimpleCursorAdapter
    {
        private final LayoutInflater inflater;
        private Cursor cr;
        private int layout;
        private Context appContext;
        private Context mContext;
         public AdapterFakturyFrag(Context context, int layout, Cursor c,
                 String[] from, int[] to)
         {
                 super(context, layout, c, from, to);
                 this.layout = layout;                
                 this.mContext = context;
                 inflater = LayoutInflater.from(context);
                 cr = c;
         }

         @Override
         public View newView(Context context, Cursor cursor, ViewGroup parent) {
                 // Rows are inflated without a parent view.
                 return inflater.inflate(layout, null);
         }

         @Override
         public void bindView(View view, Context context, Cursor cursor) {
                 super.bindView(view, context, cursor);

                 TextView cislo = (TextView) view.findViewById(R.id.textView_row_faktury_cislo);
                 TextView nazev = (TextView) view.findViewById(R.id.textView_row_faktury_nazev);
                 TextView celkem = (TextView) view.findViewById(R.id.textView_row_faktury_celkem);
                 TextView placeno = (TextView) view.findViewById(R.id.textView_row_faktury_zaplaceno);
                 TextView datum = (TextView) view.findViewById(R.id.textView_row_faktury_datum);
                 
        			int Title_rada = cursor.getColumnIndexOrThrow("rada");
                 int Title_cislo = cursor.getColumnIndexOrThrow("cislo");
                 int Title_knazev = cursor.getColumnIndexOrThrow("knazev");
                 int Title_celkem = cursor.getColumnIndexOrThrow("celkem");
                 int Title_placeno = cursor.getColumnIndexOrThrow("placeno");
                 int Title_isCizi = cursor.getColumnIndexOrThrow("iscizimena");
                 int Title_cizicelkem = cursor.getColumnIndexOrThrow("cizicelkem");
                 int Title_ciziMena = cursor.getColumnIndexOrThrow("cizimena");
                 int Title_datum = cursor.getColumnIndexOrThrow("datum");
                 int Title_datumSplat = cursor.getColumnIndexOrThrow("splatnost");
                 // Due date as stored text, parsed below into the Calendar k.
                 String sdatSplat = cursor.getString(Title_datumSplat);

                 // c is the current moment. k is taken just after it and has only its date fields
                 // replaced, so on the due day itself c is not later than k and the invoice is not
                 // yet overdue.
                 Calendar c = Calendar.getInstance();
                Calendar k = Calendar.getInstance();
                int rok = 0;
                int mesic = 0;
                int den = 0;
                int i = 0;
                 // due date is stored as year/month/day
                 String[] poleStringu = sdatSplat.split("/");
                 // Only the first three parts are used; a missing part leaves its field at 0.
                 for (String s : poleStringu)
                 {
                     if (i == 0)
                         rok = Integer.valueOf(s);
                     else if (i == 1)
                         mesic = Integer.valueOf(s);
                     else if (i == 2)
                         den = Integer.valueOf(s);
                     i += 1;
                 }
                 // Calendar months count from zero, so a stored month 3 becomes index 2.
                 k.set(rok, mesic-1, den);

              // Any non-zero placeno counts as paid.
              if (cursor.getInt(Title_placeno) != 0)
              {
                  placeno.setText(getString(R.string.str_zaplaceno));
                  placeno.setTextColor(getResources().getColor(R.color.clr_form_textColorBrcal));
              }
              else
              {
                  placeno.setText(getString(R.string.str_nezaplaceno));
                  placeno.setTextColor(getResources().getColor(R.color.clr_form_textColorRed));
                  // An unpaid invoice past its due date keeps the red colour but shows the overdue
                  // text instead.
                  if (c.compareTo(k) > 0)
                      placeno.setText(getString(R.string.str_posplatnosti));
              }

              // The rada text is followed by cislo padded to six digits: FA and 42 give FA000042.
              cislo.setText(cursor.getString(Title_rada) + (String.format("%06d", cursor.getInt(Title_cislo))));
                 nazev.setText(cursor.getString(Title_knazev));
                 datum.setText(cursor.getString(Title_datum));

                 // When iscizimena is non-zero, cizicelkem is shown with the symbol of the
                 // currency whose id is in cizimena. Otherwise celkem is shown with the system
                 // currency's symbol. For example, 1234.5 becomes 1234.50 followed by the symbol.
                 if (cursor.getInt(Title_isCizi) != 0)
                     celkem.setText(String.format("%.2f", cursor.getDouble(Title_cizicelkem)) + Faktury.this.db.getMena(cursor.getInt(Title_ciziMena)).getSymbol());
                 else
                     celkem.setText(String.format("%.2f", cursor.getDouble(Title_celkem)) + Faktury.this.db.getSysMena().getSymbol());
         }
       }

}
