/*
 * Imports contacts from a CSV file whose path arrives in the starting intent, letting the user map
 * each CSV column to a contact property before saving. The flow runs onCreate, then init's
 * encoding dialog with a first-line preview, then loadUpCsv once that dialog is confirmed, which
 * parses every line into allValList and labels the columns from the first line. Tapping a column
 * calls listClick, which records its index in one of the k* fields, and aktList and aktual redraw
 * the list. The save menu item starts SaveIt, which turns each row into an ObjKontakt and hands
 * the whole batch to the database, while the state flag keeps a second import from starting and
 * decides who closes the database.
 */
package eu.melneto.invoicer.importExport;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjKontakt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Import kontaktu z CSV
 */
public class KontaktyCsvImport extends AppCompatActivity
{

    /**
     * Charset name handed to InputStreamReader by both the preview and the full load; the spinner
     * in init replaces it.
     */
    String fencoding = "UTF-8";
    String csvpath;
    List<String> values;
    /**
     * One array per parsed line, the first line included; null until loadUpCsv has read a
     * non-empty file.
     */
    List<String[]> allValList;
    ListView listView;
    /**
     * Labels of the target properties; their order must match the switch positions in listClick (0
     * is the name, 18 the external id).
     */
    String[] fields;
    /**
     * First row as an array, filled by aktList and stored as the first entry of allValList.
     */
    String[] valuesString;
    /**
     * Display text per CSV column, indexed by column; empty until a file is loaded, so the list
     * shows nothing before that.
     */
    String[] pomList = new String[0];
    /**
     * Mapping dialog from listClick.
     */
    AlertDialog alDlg;
    DatabaseEngine db;
    int fieldPocet = -1;
    /**
     * True while no import runs: onPreExecute sets it false, onPostExecute back to true, and both
     * the save menu and onDestroy check it.
     */
    boolean state = true;
    /**
     * Set in the background when no column is mapped to the name; onPostExecute reads and resets
     * it.
     */
    boolean chybaNazev = false;
    /**
     * Set when building or saving the rows threw; onPostExecute then reports bad values instead of
     * a count.
     */
    boolean chybaSpatnehodnoty = false;
    /**
     * Whether the first line holds column names; taken from the checkbox on confirm, it makes
     * SaveIt skip row 0 and lowers the reported count by one.
     */
    boolean prvniradeknazvy = false;

    /**
     * Each k* field holds the CSV column index mapped to one contact property, or -1 when
     * unmapped. A property can have only one column, and clearColumn keeps each column to at most
     * one property.
     */
    int knazev = -1;
    int kjmeno = -1;
    int kmail = -1;
    int kic = -1;
    int kdic = -1;
    int kulice = -1;
    int kmesto = -1;
    int kpsc = -1;
    int kstat = -1;
    int kdoda = -1;
    int kdodnaz = -1;
    int kdodulic = -1;
    int kdodmesto = -1;
    int kdodpsc = -1;
    int kdodstat = -1;
    int ktel = -1;
    int kmob = -1;
    int kpozn = -1;
    int kext = -1;


    /**
     * Intent extra key under which the caller passes the file path.
     */
    public static String cestaCsv = "csvp";


    /**
     * Builds the property labels, takes the path from the intent and opens the encoding dialog;
     * the list stays empty until that dialog is confirmed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_listview);

        // Closed in onDestroy, or in onPostExecute when the activity was destroyed during an
        // import.
        db = new DatabaseEngine(this);
        listView = (ListView) findViewById(R.id.frag_listView_listview);
        fields = new String[]{getBaseContext().getString(R.string.str_nazev), getBaseContext().getString(R.string.str_jmenokontakt), getBaseContext().getString(R.string.str_email),
                getBaseContext().getString(R.string.str_ic), getBaseContext().getString(R.string.str_dic), getBaseContext().getString(R.string.str_ulice), getBaseContext().getString(R.string.str_mesto),
                getBaseContext().getString(R.string.str_psc), getBaseContext().getString(R.string.str_stat), getBaseContext().getString(R.string.str_dodaciadresa),
                getBaseContext().getString(R.string.str_dodnazev), getBaseContext().getString(R.string.str_dodulice), getBaseContext().getString(R.string.str_dodmesto),
                getBaseContext().getString(R.string.str_dodpsc), getBaseContext().getString(R.string.str_dodstat), getBaseContext().getString(R.string.str_telefon), getBaseContext().getString(R.string.str_mobil), getBaseContext().getString(R.string.str_poznamka), getBaseContext().getString(R.string.str_extid)};

        Intent intent = getIntent();
        csvpath = intent.getStringExtra(cestaCsv);

        // Shows the encoding dialog; the file is not parsed yet.
        init();
    }

    /**
     * Vykresli dialog na vyber kodovani souboru
     */
    private void init()
    {

        // Dialog body with the preview text, the header checkbox and the encoding spinner.
        LayoutInflater li = LayoutInflater.from(this);
        View addView = li.inflate(R.layout.dialog_fencoding_pick, null);

        final TextView txt = (TextView) addView.findViewById(R.id.dialog_fencoding_pick_souborukazka_textview);
        final CheckBox chkbx = (CheckBox) addView.findViewById(R.id.dialog_fencoding_pick_checkbox);

        //Spinner nastaveni
        final Spinner spinEncoding = (Spinner) addView.findViewById(R.id.dialog_fencoding_pick_spinner);
        // Preview in the default UTF-8, so the user can judge the decoding before choosing.
        txt.setText(readFirstLine());
        // Starts unchecked, as prvniradeknazvy is false on creation.
        chkbx.setChecked(prvniradeknazvy);

        //Array adapter
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.fileEncoding));
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinEncoding.setAdapter(spinnerArrayAdapter);
        spinEncoding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Re-reading the first line with the newly chosen charset shows the user how the
                // file decodes with it.
                fencoding = spinEncoding.getSelectedItem().toString();
                txt.setText(readFirstLine());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        new AlertDialog.Builder(this)
                .setTitle(R.string.str_moznostisouboru)
                .setView(addView)
                .setPositiveButton(R.string.str_ulozit, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The checkbox is read only here, so toggling it and then cancelling
                        // changes nothing.
                        if (chkbx.isChecked())
                            prvniradeknazvy = true;
                        else
                            prvniradeknazvy = false;

                        // Loading happens only on confirm. Cancelling leaves the list empty and
                        // allValList null.
                        loadUpCsv();
                    }
                })
                .setNegativeButton(R.string.str_zrusit, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })
                .show();
    }

    /**
     * Precte prvni radek oznacene CSV
     *
     * @return String
     */
    private String readFirstLine()
    {
        // Opens the file anew on each call with the current fencoding and returns its first line.
        // An empty file gives null, since readLine returns null at end of stream; any exception is
        // swallowed and "" returned.
        File f = new File(csvpath);
        String line = "";
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(f);

            // An unknown charset name makes the InputStreamReader constructor throw, which lands
            // in the catch below.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis, fencoding));

            line = bufferedReader.readLine();
            bufferedReader.close();
            fis.close();

        } catch (Exception e)
        {
            // Closes the stream on failure and ignores errors from closing.
            try { if (fis != null) fis.close(); } catch (Exception x) { }
        }
        return line;
    }

    /**
     * Aktualizace seznamu
     */
    private void aktList()
    {
        // Rebuilds the text of every column from the first row and copies that row into
        // valuesString, so pomList and valuesString must already be sized to values.size().
        // Example: first line Name,"Doe, J" gives values Name and Doe, J; entry 1 then reads
        // column 1 with first value "Doe, J".
        for (int xs = 0; xs < values.size(); xs++)
        {
            //Snaha o zname exceptiony
            try
            {
                pomList[xs] = getString(R.string.str_csvpolecislo) + " " + xs + ".\n" + getString(R.string.str_prvniudajvesloupci) + ": \"" + values.get(xs) + "\".";
            } catch (Exception e)
            {
                // A line shorter than expected or a missing resource ends the screen with a syntax
                // error message.
                Toast.makeText(getBaseContext(), getString(R.string.str_syntaktickachybavsouboru), Toast.LENGTH_SHORT).show();
                finish();
            }
            valuesString[xs] = values.get(xs);
        }

        // Each mapped property adds its label to its column's text. As clearColumn leaves a column
        // at most one property, each entry gets at most one suffix, and as entries are rebuilt
        // above, suffixes do not pile up.
        if (knazev != -1)
        {
            pomList[knazev] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_nazev) + "\" (" + getString(R.string.str_nesmibytprazdne) + ").";
        }
        if (kjmeno != -1)
        {
            pomList[kjmeno] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_jmenokontakt) + "\".";
        }
        if (kmail != -1)
        {
            pomList[kmail] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_email) + "\".";
        }
        if (kic != -1)
        {
            pomList[kic] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_ic) + "\".";
        }
        if (kdic != -1)
        {
            pomList[kdic] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_dic) + "\".";
        }
        if (kulice != -1)
        {
            pomList[kulice] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_ulice) + "\".";
        }
        if (kmesto != -1)
        {
            pomList[kmesto] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_mesto) + "\".";
        }
        if (kpsc != -1)
        {
            pomList[kpsc] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_psc) + "\".";
        }
        if (kstat != -1)
        {
            pomList[kstat] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_stat) + "\".";
        }
        if (kdoda != -1)
        {
            // The hint shows the expected range; SaveIt parses this column with Integer.valueOf.
            pomList[kdoda] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_dodaciadresa) + "\" (0-1).";
        }
        if (kdodnaz != -1)
        {
            pomList[kdodnaz] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_dodnazev) + "\".";
        }
        if (kdodulic != -1)
        {
            pomList[kdodulic] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_dodulice) + "\".";
        } if (kdodmesto != -1)
        {
            pomList[kdodmesto] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_dodmesto) + "\".";
        }
        if (kdodpsc != -1)
        {
            pomList[kdodpsc] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_dodpsc) + "\".";
        }
        if (kdodstat != -1)
        {
            pomList[kdodstat] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_dodstat) + "\".";
        }
        if (ktel != -1)
        {
            pomList[ktel] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_telefon) + "\".";
        }
        if (kmob != -1)
        {
            pomList[kmob] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_mobil) + "\".";
        }
        if (kpozn != -1)
        {
            pomList[kpozn] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_poznamka) + "\".";
        }
        if (kext != -1)
        {
            // The hint shows the expected range; SaveIt parses this column with Integer.valueOf.
            pomList[kext] += "\n=\n" + getString(R.string.str_sloupecvinvoiceru) + " \"" + getString(R.string.str_extid) + "\" (0-999999999).";
        }
    }

    /**
     * Klikni na radek
     *
     * @param x pozice
     */
    private void listClick(final int x)
    {
        // Shows the property labels for column x; picking label p maps column x to property p.
        LayoutInflater li = LayoutInflater.from(this);
        View addView = li.inflate(R.layout.activity_produkt_wrapperdph, null);
        ListView list = (ListView) addView.findViewById(R.id.editText_act_produkt_wrapperdph_dph);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.row_default_one_predmet, R.id.textView_row_default_one_predmet_one, fields);
        list.setAdapter(arrayAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
            {
                alDlg.dismiss();
                // Column x first loses any earlier property. Example: kmail is 2 and the user maps
                // column 2 to phone, so kmail becomes -1 and ktel 2. Mapping column 3 to e-mail
                // while kmail is 2 moves the property: kmail becomes 3 and column 2 loses its
                // label.
                clearColumn(x);
                //Prirazeni sloupce k polozce
                switch (position)
                {
                    case 0:
                        knazev = x;
                        break;
                    case 1:
                        kjmeno = x;
                        break;
                    case 2:
                        kmail = x;
                        break;
                    case 3:
                        kic = x;
                        break;
                    case 4:
                        kdic = x;
                        break;
                    case 5:
                        kulice = x;
                        break;
                    case 6:
                        kmesto = x;
                        break;
                    case 7:
                        kpsc = x;
                        break;
                    case 8:
                        kstat = x;
                        break;
                    case 9:
                        kdoda = x;
                        break;
                    case 10:
                        kdodnaz = x;
                        break;
                    case 11:
                        kdodulic = x;
                        break;
                    case 12:
                        kdodmesto = x;
                        break;
                    case 13:
                        kdodpsc = x;
                        break;
                    case 14:
                        kdodstat = x;
                        break;
                    case 15:
                        ktel = x;
                        break;
                    case 16:
                        kmob = x;
                        break;
                    case 17:
                        kpozn = x;
                        break;
                    case 18:
                        kext = x;
                        break;
                }

                // Text first, then a new adapter, so the list shows the new mapping.
                aktList();
                aktual();
            }
        });

        // Kept in a field so the item listener above can dismiss it. It is assigned before the
        // dialog can be clicked.
        alDlg = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.str_csvpolecislo) + " " + x)
                .setPositiveButton(getString(R.string.str_zrusit), new DialogInterface.OnClickListener()
                {
                    // The cancel button only closes the dialog and leaves the mapping as it was.
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })
                .setView(addView)
                .show();
    }

    /**
     * Zrus vsechna prirazeni sloupce x
     *
     * @param x int
     */
    private void clearColumn(int x)
    {
        // Resets every property pointing at column x to -1; an unmapped x changes nothing.
        if (knazev == x)
            knazev = -1;

        if (kjmeno == x)
            kjmeno = -1;

        if (kmail == x)
            kmail = -1;

        if (kic == x)
            kic = -1;

        if (kdic == x)
            kdic = -1;

        if (kulice == x)
            kulice = -1;

        if (kmesto == x)
            kmesto = -1;

        if (kpsc == x)
            kpsc = -1;

        if (kstat == x)
            kstat = -1;

        if (kdoda == x)
            kdoda = -1;

        if (kdodnaz == x)
            kdodnaz = -1;

        if (kdodulic == x)
            kdodulic = -1;

        if (kdodmesto == x)
            kdodmesto = -1;

        if (kdodpsc == x)
            kdodpsc = -1;

        if (kdodstat == x)
            kdodstat = -1;

        if (ktel == x)
            ktel = -1;

        if (kmob == x)
            kmob = -1;

        if (kpozn == x)
            kpozn = -1;

        if (kext == x)
            kext = -1;
    }

    /**
     * Aktualizuj
     */
    private void aktual()
    {
        // A new adapter over pomList on each call; list positions equal column indices, which
        // listClick relies on.
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.row_default_one_predmet, R.id.textView_row_default_one_predmet_one, pomList);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is passed on as the CSV column index.
                listClick(position);
            }
        });
    }

    /**
     * Nacti CSV
     */
    private void loadUpCsv()
    {
        // Parses the whole file line by line. Each line is split on commas and quoted pieces are
        // joined back: pohoda is true outside quotes. Example: "Doe, John",x splits into "Doe and
        // John" and x; the first opens pom, the second ends with a quote and closes it as Doe,
        // John, then x follows. Lines are parsed on their own; text of a quote still open at line
        // end is not added.
        File f = new File(csvpath);
        String line;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(f);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis, fencoding));
            // An empty file skips parsing, leaving values and allValList null and the list empty.
            if ((line = bufferedReader.readLine()) != null)
            {
                // String.split drops trailing empty strings, so a,b,, yields two values and rows
                // can be shorter than the first.
                String[] splitted = line.split(",");
                String pom = "";
                boolean pohoda = true;
                values = new ArrayList<>();
                allValList = new ArrayList<>();

                for (String s : splitted)
                {
                    // A piece that starts and ends with a quote is a whole quoted value: doubled
                    // quotes become one and the outer quotes are removed.
                    if (s.startsWith("\"") && s.substring(s.length() - 1, s.length()).contains("\"") && pohoda)
                    {
                        s = s.replaceAll("\"\"", "\"");
                        s = s.substring(1, s.length() - 1);
                        values.add(s);
                        continue;
                    }

                    // A quote without a closing one opens a value that the following pieces
                    // continue.
                    if (s.startsWith("\"") && pohoda)
                    {
                        s = s.replaceAll("\"\"", "\"");
                        pom += s.substring(1);
                        pohoda = false;
                        continue;
                    }

                    // Inside a quoted value each piece is appended with its comma restored; one
                    // ending in a quote closes the value.
                    if (!pohoda)
                    {
                        if (s.substring(s.length() - 1, s.length()).contains("\""))
                        {
                            pom += "," + s.substring(0, s.length() - 1).replaceAll("\"\"", "\"");
                            values.add(pom);
                            pom = "";
                            pohoda = true;
                        }
                        else
                            pom += "," + s.replaceAll("\"\"", "\"");
                    }
                    else
                        values.add(s);
                }
                // The first line's column count fixes how many columns can be mapped.
                valuesString = new String[values.size()];
                pomList = new String[values.size()];
                fieldPocet = values.size();
                // aktList also copies the first row into valuesString, so it must run before that
                // array is added to allValList on the next line. Swapping the two would store a
                // first row of nulls.
                aktList();
                allValList.add(valuesString);
                // The remaining lines use the same rules into fresh arrays; only their values are
                // stored.
                while ((line = bufferedReader.readLine()) != null)
                {
                    splitted = line.split(",");
                    pom = "";
                    pohoda = true;
                    // Locals: the fields keep the first line, which aktList labels the columns with.
                    List<String> values = new ArrayList<>();

                    for (String s : splitted)
                    {
                        if (s.startsWith("\"") && s.substring(s.length() - 1, s.length()).contains("\"") && pohoda)
                        {
                            s = s.replaceAll("\"\"", "\"");
                            s = s.substring(1, s.length() - 1);
                            values.add(s);
                            continue;
                        }

                        if (s.startsWith("\"") && pohoda)
                        {
                            s = s.replaceAll("\"\"", "\"");
                            pom += s.substring(1);
                            pohoda = false;
                            continue;
                        }

                        if (!pohoda)
                        {
                            if (s.substring(s.length() - 1, s.length()).contains("\""))
                            {
                                pom += "," + s.substring(0, s.length() - 1).replaceAll("\"\"", "\"");
                                values.add(pom);
                                pom = "";
                                pohoda = true;
                            }
                            else
                                pom += "," + s.replaceAll("\"\"", "\"");
                        }
                        else
                            values.add(s);
                    }
                    // Copies the row into an array for allValList.
                    String[] valuesString = new String[values.size()];
                    for (int xs = 0; xs < values.size(); xs++)
                    {
                        valuesString[xs] = values.get(xs);
                    }
                    allValList.add(valuesString);
                }
            }
            // Closes the reader and then the stream.
            bufferedReader.close();
            fis.close();
        } catch (Exception e)
        {
            // Any exception while reading or parsing closes the stream, shows an error and ends
            // the screen; rows read so far stay in allValList.
            try { if (fis != null) fis.close(); } catch (Exception x) { }
            Toast.makeText(getBaseContext(), getString(R.string.str_souborsenepodarilonacist), Toast.LENGTH_SHORT).show();
            finish();
        }
        // Runs after a failure too, showing whatever columns the first line gave.
        aktual();
    }

    /**
     * Adds the save action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_uloz, menu);
        return true;
    }

    /**
     * Home ends the screen; save starts an import only while state is true, otherwise it tells the
     * user one is running; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_uloz:

                if (state)
                    new SaveIt().execute();
                else
                    Toast.makeText(getBaseContext(), getString(R.string.str_praveprobihazpracovaniimportu), Toast.LENGTH_LONG).show();

                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * If an import is still running, its onPostExecute closes the database once it sees the
     * activity destroyed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A running import closes the database itself when it ends.
        if (state)
            db.close();
    }

    /**
     * onPreExecute runs on the UI thread, clears state and backs up the database; doInBackground
     * builds the contacts from allValList and the k* indices; onPostExecute restores state,
     * reports through the error flags and usually ends the screen.
     */
    private class SaveIt extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {

            // Nothing is imported without a name column.
            if (knazev != -1)
            {
                try
                {
                    List<ObjKontakt> kontaktu = new ArrayList<>();

                    // With no file loaded, allValList is null and size() throws, which the catch
                    // below turns into the bad-values message.
                    for (int y = 0; y < allValList.size(); y++)
                    {
                        //Vynechej prvni radek s nazvy
                        if (y == 0 && prvniradeknazvy)
                            continue;

                        ObjKontakt kontakt = new ObjKontakt();
                        String[] ss = allValList.get(y);

                        // Only indices below this row's length are visited. A mapped column that a
                        // short row lacks leaves that property unset instead of failing, except the
                        // name, checked below.
                        for (int x = 0; x < ss.length; x++)
                        {

                            // An empty name throws, and the catch below aborts the whole import.
                            if (x == knazev)
                            {
                                kontakt.setNazev(ss[knazev]);

                                if (kontakt.getNazev().equals(""))
                                    throw new NullPointerException();
                            }

                            if (kjmeno == x)
                                kontakt.setJmeno(ss[kjmeno]);

                            if (kmail == x)
                                kontakt.setEmail(ss[kmail]);

                            if (kic == x)
                                kontakt.setIc(ss[kic]);

                            if (kdic == x)
                                kontakt.setDic(ss[kdic]);

                            if (kulice == x)
                                kontakt.setUlice(ss[kulice]);

                            if (kmesto == x)
                                kontakt.setMesto(ss[kmesto]);

                            if (kpsc == x)
                                kontakt.setPsc(ss[kpsc]);

                            if (kstat == x)
                                kontakt.setState(ss[kstat]);

                            // Integer.valueOf throws on a non-number, an empty value included,
                            // aborting the import; the 0-1 range shown to the user is not checked
                            // here.
                            if (kdoda == x)
                                kontakt.setDodaci(Integer.valueOf(ss[kdoda]));

                            if (kdodnaz == x)
                                kontakt.setDodName(ss[kdodnaz]);

                            if (kdodulic == x)
                                kontakt.setDodUlice(ss[kdodulic]);

                            if (kdodmesto == x)
                                kontakt.setDodMesto(ss[kdodmesto]);

                            if (kdodpsc == x)
                                kontakt.setDodPSC(ss[kdodpsc]);

                            if (kdodstat == x)
                                kontakt.setDodState(ss[kdodstat]);

                            if (ktel == x)
                                kontakt.setTelefon(ss[ktel]);

                            if (kmob == x)
                                kontakt.setMobil(ss[kmob]);

                            if (kpozn == x)
                                kontakt.setPozn(ss[kpozn]);

                            // Likewise a non-number or a value beyond int range aborts the import.
                            if (kext == x)
                                kontakt.setExtid(Integer.valueOf(ss[kext]));
                        }
                        // A row too short to contain the name column never set the name, so it
                        // aborts too. Example: knazev is 3 and the row a,b has length 2.
                        if (knazev >= ss.length)
                            throw new NullPointerException();
                        kontaktu.add(kontakt);
                    }
                    // The database gets the whole batch in one call, so an exception in any row
                    // means no row reaches it.
                    db.addKontakty(kontaktu);
                } catch (Exception e)
                {
                    // Records the failure for onPostExecute on the UI thread.
                    chybaSpatnehodnoty = true;
                }
            }
            else
            {
                chybaNazev = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Lets a new import start and lets onDestroy close the database again.
            state = true;
            // onDestroy skipped the close while the import ran, so it happens here.
            if (isDestroyed())
                db.close();
            // Seznam neexistuje, pokud soubor nebyl nacten
            long x = allValList != null ? allValList.size() : 0;
            // The count is the parsed rows minus the header line. Example: eleven lines with a
            // header give 10; it counts rows read, not rows confirmed by the database.
            if (prvniradeknazvy)
                x--;
            // A missing name mapping keeps the screen open so the user can map one and save again.
            if (chybaNazev)
            {
                Toast.makeText(getBaseContext(), getString(R.string.str_alesponnazevmusibytpriz), Toast.LENGTH_LONG).show();
                chybaNazev = false;
            }
            else
            {
                if (chybaSpatnehodnoty)
                    Toast.makeText(getBaseContext(), getString(R.string.str_spatnehodnotyukoncenimport), Toast.LENGTH_SHORT).show();

                if (!chybaSpatnehodnoty && !chybaNazev)
                    Toast.makeText(getBaseContext(), getString(R.string.str_importprobehlvporadkuimportovanozaznamu) + " " + x, Toast.LENGTH_SHORT).show();

                // Ends the screen after a successful or failed import.
                finish();
            }
        }

        @Override
        protected void onPreExecute()
        {
            // From here until onPostExecute a second save is refused and onDestroy leaves the
            // database open.
            state = false;
            // The backup is made here, before the rows are inserted in the background.
            if (knazev != -1)
                db.exportDB();
        }
    }
}
