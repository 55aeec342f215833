/*
 * Imports products from a CSV file whose path arrives as an intent extra. A first dialog picks the
 * text encoding and whether the first line holds column names, previewing that line; confirming it
 * parses the whole file into allValList and lists one row per column of the first line. Tapping a
 * row maps that column to one product field through the p* indexes, and the list labels are
 * rebuilt after each change. Saving runs SaveIt, which needs the code column mapped, calls
 * exportDB, turns every data row into an ObjProdukt and adds them all in one call, while the state
 * flag blocks a second save as long as one runs.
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
import eu.melneto.invoicer.object.ObjProdukt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProduktyCsvImport extends AppCompatActivity {
    /**
     * Intent extra key under which the caller passes the CSV file path.
     */
    public static String cestaCsv = "csvp";
    String csvpath;
    ListView listView;
    /**
     * Charset name used by both readFirstLine and loadUpCsv; the encoding spinner replaces it, so
     * the file is read with whatever was picked before the dialog was confirmed.
     */
    String fencoding = "UTF-8";
    AlertDialog alDlg;
    /**
     * Every parsed line in file order, the first line included at index 0 even when it is a header
     * row; SaveIt reads its rows from here.
     */
    List<String[]> allValList;
    DatabaseEngine db;

    String[] fields;
    /**
     * Number of columns found in the first line, or -1 before a file is parsed.
     */
    int fieldPocet = -1;
    /**
     * Parsed cells of the first line only; the column labels in pomList quote these as each
     * column's first value.
     */
    List<String> values;
    String[] valuesString;
    /**
     * One list label per first-line column, so a list position equals a column index; it starts
     * empty and is resized in loadUpCsv.
     */
    String[] pomList = new String[0];

    //true = free
    boolean state = true;
    /**
     * Set in the background when saving starts with no code column mapped; onPostExecute shows its
     * message and resets it.
     */
    boolean chybaKod = false;
    /**
     * Set in the background when any row fails to convert; onPostExecute then reports the import
     * as stopped.
     */
    boolean chybaSpatnehodnoty = false;

    /**
     * True when the first line is column names: it is skipped on save and left out of the reported
     * count, but it still labels the columns.
     */
    boolean prvniradeknazvy = false;
    /**
     * Column index for each product field, or -1 when the field is unmapped. A field holds at most
     * one column, and clearColumn() makes sure a column feeds at most one field.
     */
    int pkod=-1,pcarkod=-1,pnazev=-1,pcena=-1,pmj=-1,pdph=-1,ppozn=-1,pext=-1;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_listview);

        db = new DatabaseEngine(this);
        listView = (ListView)findViewById(R.id.frag_listView_listview);

        // The order here must match the switch positions in listClick, where 0 is the code and 7
        // the external id.
        fields = new String[]{
                getBaseContext().getString(R.string.str_kod),
                getBaseContext().getString(R.string.str_carkod),
                getBaseContext().getString(R.string.str_nazev),
                getBaseContext().getString(R.string.str_cena),
                getBaseContext().getString(R.string.str_mj),
                getBaseContext().getString(R.string.str_dph),
                getBaseContext().getString(R.string.str_poznamka),
                getBaseContext().getString(R.string.str_extid)
        };

        Intent intent = getIntent();
        csvpath = intent.getStringExtra(cestaCsv);

        // Nothing is parsed until the user confirms the file options dialog.
        init();
    }

    private void init(){
        View addView = LayoutInflater.from(this).inflate(R.layout.dialog_fencoding_pick, null);
        final TextView txt = (TextView)addView.findViewById(R.id.dialog_fencoding_pick_souborukazka_textview);
        final CheckBox chkbx = (CheckBox)addView.findViewById(R.id.dialog_fencoding_pick_checkbox);
        final Spinner spinEncoding = (Spinner)addView.findViewById(R.id.dialog_fencoding_pick_spinner);
        // Shows the first line decoded with the current encoding, so the user can see whether
        // characters come out right.
        txt.setText(readFirstLine());
        chkbx.setChecked(prvniradeknazvy);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.fileEncoding));
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinEncoding.setAdapter(spinnerArrayAdapter);
        spinEncoding.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Re-reads the preview each time another encoding is chosen.
                        fencoding = spinEncoding.getSelectedItem().toString();
                        txt.setText(readFirstLine());
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        new AlertDialog.Builder(this).setTitle(R.string.str_moznostisouboru)
                .setView(addView).
                setPositiveButton(R.string.str_ulozit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (chkbx.isChecked()) {
                            prvniradeknazvy =true;
                        } else {
                            prvniradeknazvy =false;
                        }
                        // Only confirming parses the file; cancelling leaves the column list
                        // empty, with nothing to map or save.
                        loadUpCsv();
                    }
                }).setNegativeButton(R.string.str_zrusit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    //FUNKCE STAHNE PRVNI RADEK SOUBORU A VRATI HO
    private String readFirstLine(){
        // Returns the file's first line, null when the file is empty (readLine at end of stream),
        // and "" when opening or decoding fails, for example on an unknown charset name.
        File f = new File(csvpath);
        String line="";

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(fis, fencoding));

            line = bufferedReader.readLine();

            bufferedReader.close();
            fis.close();
        } catch (Exception e){
            try { if (fis != null) fis.close(); } catch (Exception x) { }
        }

        return line;
    }

    /**
     * Rebuilds every label from scratch from the first-line values, then appends the mapped
     * field's name to each mapped column, so a column that loses its field loses its suffix too.
     */
    private void aktList(){
        //chyba syntaxe
        for(int xs=0;xs<values.size();xs++){
            try{
                // Label shows the column number and its first-line value in quotes; any failure
                // here ends the activity with a syntax error message.
                pomList[xs]=getString(R.string.str_csvpolecislo)+" "+xs+".\n"+getString(R.string.str_prvniudajvesloupci)+": \""+values.get(xs)+"\".";
            } catch (Exception e){
                Toast.makeText(getBaseContext(), getString(R.string.str_syntaktickachybavsouboru), Toast.LENGTH_SHORT).show();
                finish();
            }
            valuesString[xs] = values.get(xs);
        }

        // The code field's suffix also notes that it must not be empty, matching the check SaveIt
        // makes.
        if(pkod!=-1){
            pomList[pkod]+="\n=\n"+getString(R.string.str_sloupecvinvoiceru)+" \""+getString(R.string.str_kod)+"\" ("+getString(R.string.str_nesmibytprazdne)+").";
        }
        if(pcarkod!=-1){
            pomList[pcarkod]+="\n=\n"+getString(R.string.str_sloupecvinvoiceru)+" \""+getString(R.string.str_carkod)+"\".";
        }
        if(pnazev!=-1){
            pomList[pnazev]+="\n=\n"+getString(R.string.str_sloupecvinvoiceru)+" \""+getString(R.string.str_nazev)+"\".";
        }
        if(pcena!=-1){
            pomList[pcena]+="\n=\n"+getString(R.string.str_sloupecvinvoiceru)+" \""+getString(R.string.str_cena)+"\".";
        }
        if(pmj!=-1){
            pomList[pmj]+="\n=\n"+getString(R.string.str_sloupecvinvoiceru)+" \""+getString(R.string.str_mj)+"\".";
        }
        if(pdph!=-1){
            pomList[pdph]+="\n=\n"+getString(R.string.str_sloupecvinvoiceru)+" \""+getString(R.string.str_dph)+"\".";
        }
        if(ppozn!=-1){
            pomList[ppozn]+="\n=\n"+getString(R.string.str_sloupecvinvoiceru)+" \""+getString(R.string.str_poznamka)+"\".";
        }
        if(pext!=-1){
            pomList[pext]+="\n=\n"+getString(R.string.str_sloupecvinvoiceru)+" \""+getString(R.string.str_extid)+"\".";
        }
    }
    /**
     * Shows the eight product fields for column x; picking one maps that field to this column.
     */
    private void listClick(final int x){
        View addView = LayoutInflater.from(this).inflate(R.layout.activity_produkt_wrapperdph, null);
        ListView list = (ListView)addView.findViewById(R.id.editText_act_produkt_wrapperdph_dph);

        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, R.layout.row_default_one_predmet, R.id.textView_row_default_one_predmet_one, fields);
        list.setAdapter(arrayAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idz) {
                alDlg.dismiss();
                // Clearing first keeps a column to at most one field: if column 2 was the code and
                // the name is picked for it, pkod becomes -1 and pnazev 2; the field's earlier
                // column is simply dropped.
                clearColumn(x);
                switch (position){
                    case 0://pkod
                        pkod=x;
                        break;
                    case 1://pcarkod
                        pcarkod=x;
                        break;
                    case 2://pnazev
                        pnazev=x;
                        break;
                    case 3://pcena
                        pcena=x;
                        break;
                    case 4://pmj
                        pmj=x;
                        break;
                    case 5://pdph
                        pdph=x;
                        break;
                    case 6://ppozn
                        ppozn=x;
                        break;
                    case 7://pext
                        pext=x;
                        break;
                }
                // Labels are rebuilt and a fresh adapter is set so the list shows the new mapping.
                aktList();
                aktual();
            }
        });

        // Kept in alDlg so a field pick can dismiss the dialog.
        alDlg = new AlertDialog.Builder(this).setTitle(getString(R.string.str_csvpolecislo)+" "+x)
                .setPositiveButton(getString(R.string.str_zrusit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setView(addView).show();

    }
    /**
     * Unmaps every field that points at column x.
     */
    private void clearColumn(int x){
        if(pkod==x)
            pkod=-1;
        if(pcarkod==x)
            pcarkod=-1;
        if(pnazev==x)
            pnazev=-1;
        if(pcena==x)
            pcena=-1;
        if(pmj==x)
            pmj=-1;
        if(pdph==x)
            pdph=-1;
        if(ppozn==x)
            ppozn=-1;
        if(pext==x)
            pext=-1;
    }
    /**
     * Binds pomList to the list and makes each row open the field picker for its column.
     */
    private void aktual(){
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, R.layout.row_default_one_predmet, R.id.textView_row_default_one_predmet_one, pomList);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listClick(position);
            }
        });
    }

    /**
     * Parses the file line by line into allValList; a failure while opening or reading shows an
     * error and ends the activity, while an empty file leaves the list empty.
     */
    private void loadUpCsv(){
        File f = new File(csvpath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(fis,fencoding));

            String line = bufferedReader.readLine();
            if(line!=null){
                // String.split drops trailing empty strings, so a line ending in commas yields
                // fewer cells than columns.
                String[] splitted = line.split(",");
                String pom="";
                // True while outside a quoted cell; pom collects the pieces of a quoted cell that
                // held commas.
                boolean pohoda=true;
                values = new ArrayList<>();
                allValList = new ArrayList<>();
                //Hromadne konverze
                for(String s : splitted){
                    // Rejoins quoted cells split by commas and turns doubled quotes into one. For
                    // a,"b,c",d the pieces are a, "b, c" and d: "b starts pom as b, c" ends it as
                    // b,c, so the cells are a, b,c and d. A piece that opens and closes with a
                    // quote, such as "x""y", becomes x"y.
                    if(s.startsWith("\"") && s.substring(s.length()-1, s.length()).contains("\"") && pohoda){
                        s=s.substring(1,s.length()-1);
                        s=s.replaceAll("\"\"","\"");
                        values.add(s);
                    } else if(s.startsWith("\"") && pohoda){
                        s=s.replaceAll("\"\"","\"");
                        pom+= s.substring(1);
                        pohoda=false;
                    } else if(!pohoda && s.substring(s.length()-1, s.length()).contains("\"")){
                        pom+=","+s.substring(0,s.length()-1).replaceAll("\"\"","\"");
                        values.add(pom);
                        pom="";
                        pohoda=true;
                    } else if(!pohoda){
                        pom+=","+s.replaceAll("\"\"","\"");
                    } else {
                        values.add(s);
                    }
                }
                // The arrays are sized by the first line, and that line's cells are labelled and
                // stored first.
                valuesString = new String[values.size()];
                pomList = new String[values.size()];
                fieldPocet=values.size();
                aktList();
                allValList.add(valuesString);

                // Later lines are parsed the same way into their own arrays, so each row may have
                // a different number of cells.
                while((line = bufferedReader.readLine()) != null){
                    splitted = line.split(",");
                    pom="";
                    pohoda=true;
                    // Locals: the fields keep the first line, which aktList labels the columns with.
                    List<String> values = new ArrayList<>();
                    //Hromadne konverze
                    for(String s : splitted){
                        if(s.startsWith("\"") && s.substring(s.length()-1, s.length()).contains("\"") && pohoda){
                            s=s.substring(1,s.length()-1);
                            s=s.replaceAll("\"\"","\"");
                            values.add(s);
                        } else if(s.startsWith("\"") && pohoda){
                            s=s.replaceAll("\"\"","\"");
                            pom+= s.substring(1);
                            pohoda=false;
                        } else if(!pohoda && s.substring(s.length()-1, s.length()).contains("\"")){
                            pom+=","+s.substring(0,s.length()-1).replaceAll("\"\"","\"");
                            values.add(pom);
                            pom="";
                            pohoda=true;
                        } else if(!pohoda){
                            pom+=","+s.replaceAll("\"\"","\"");
                        } else {
                            values.add(s);
                        }
                    }
                    String[] valuesString = new String[values.size()];
                    for(int xs=0;xs<values.size();xs++){
                        valuesString[xs] = values.get(xs);
                    }
                    allValList.add(valuesString);
                }
            }

            bufferedReader.close();
            fis.close();
        } catch (Exception e){
            try { if (fis != null) fis.close(); } catch (Exception x) { }
            Toast.makeText(getBaseContext(), getString(R.string.str_souborsenepodarilonacist), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Shows the column list once the whole file has been read.
        aktual();
    }

    //MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_uloz, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_uloz:
                // A save already running leaves state false, so this only warns instead of
                // starting a second import.
                if(state){
                    new SaveIt().execute();
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.str_praveprobihazpracovaniimportu), Toast.LENGTH_LONG).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running save closes the database itself when it ends.
        if(state)
            db.close();
    }

    //SAVE
    private class SaveIt extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPostExecute(Void result) {
            // Frees the screen for another save before anything else runs.
            state = true;
            // If the activity ended during the save, onDestroy skipped closing the database
            // because state was false, so it is closed here.
            if(isDestroyed())
                db.close();
            // The reported count leaves out the header line when there is one. The list is null
            // when no file was loaded.
            long x = allValList != null ? allValList.size() : 0;
            // A header line plus three data lines gives a size of 4 and a reported count of 3.
            if(prvniradeknazvy){
                x--;
            }
            // With no code column the activity stays open so the user can map one and save again.
            if(chybaKod){
                Toast.makeText(getBaseContext(), getString(R.string.str_alesponkodmusibytpriz), Toast.LENGTH_LONG).show();
                chybaKod = false;
            } else {
                if(chybaSpatnehodnoty){
                    Toast.makeText(getBaseContext(), getString(R.string.str_spatnehodnotyukoncenimport), Toast.LENGTH_SHORT).show();
                }
                // Success and stopped-import messages both end the activity.
                if(!chybaSpatnehodnoty && !chybaKod)
                    Toast.makeText(getBaseContext(), getString(R.string.str_importprobehlvporadkuimportovanozaznamu)+" "+x, Toast.LENGTH_SHORT).show();

                finish();
            }
        }
        @Override
        protected void onPreExecute() {
            // Marks a save as running, which blocks both the save menu action and the close in
            // onDestroy.
            state = false;
            // The backup is made here, before the rows are inserted in the background.
            if(pkod!=-1){
                db.exportDB();
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Without a mapped code column no rows are read and only chybaKod is set.
            if(pkod!=-1){
                try {
                    List<ObjProdukt> produkty = new ArrayList<>();
                    ObjProdukt produkt;
                    String[] ss;
                    for (int y=0;y<allValList.size();y++) {
                        // Skips index 0 only when it is the header line.
                        if(!(y==0 && prvniradeknazvy)){
                            produkt = new ObjProdukt();
                            ss = allValList.get(y);
                            // Only the columns this row actually has are read. A mapped column
                            // past the end of a short row leaves that field unset, except the code,
                            // checked below.
                            for (int x=0;x<ss.length;x++) {
                                if(x==pkod){
                                    produkt.setKod(ss[pkod]);
                                    // An empty code is turned into an exception, which stops the
                                    // whole import.
                                    if(produkt.getKod().equals("")){
                                        throw new NullPointerException();
                                    }
                                }
                                if(pcarkod==x)
                                    produkt.setCarkod(ss[pcarkod]);
                                if(pnazev==x)
                                    produkt.setNazev(ss[pnazev]);
                                // Price must parse as a double; VAT and external id must parse as
                                // integers, otherwise a NumberFormatException stops the import.
                                if(pcena==x)
                                    produkt.setCena(Double.parseDouble(ss[pcena]));
                                if(pmj==x)
                                    produkt.setMj(ss[pmj]);
                                if(pdph==x)
                                    produkt.setDph(Integer.valueOf(ss[pdph]));
                                if(ppozn==x)
                                    produkt.setPozn(ss[ppozn]);
                                if(pext==x)
                                    produkt.setExtID(Integer.valueOf(ss[pext]));
                            }
                            // A row too short to reach the code column is rejected the same way as
                            // an empty code.
                            if(pkod>=ss.length){
                                throw new NullPointerException();
                            }
                            // Rows are only collected here and are added to the database in one
                            // call after all of them convert.
                            produkty.add(produkt);
                        }
                    }
                    //Vsechno je pripraveno je cas na pridani do databaze
                    db.addProdukty(produkty);
                } catch (Exception e){
                    // Any failing row throws before the database call, so no product from this
                    // file is added.
                    chybaSpatnehodnoty = true;
                }
            } else {
                chybaKod = true;
            }
            return null;
        }
    }
}
