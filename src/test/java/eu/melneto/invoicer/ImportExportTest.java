/*
 * Drives the CSV contact and product imports, the contact export and the database backup and
 * restore through the app's own menus and dialogs under Robolectric, then checks the results in
 * the database and on external storage. Each test starts the app with App.start. Imports go
 * through openImport, which leaves the import screen open with the encoding dialog in front. After
 * that, map ties a CSV column to a target field by clicking the column's row and then a field in
 * the picker that opens. Outcomes are read from the latest toast, from isFinishing, from
 * DatabaseEngine, and from the files listed by files in the Backup and Export folders.
 */
package eu.melneto.invoicer;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.importExport.KontaktyCsvImport;
import eu.melneto.invoicer.importExport.ProduktyCsvImport;
import eu.melneto.invoicer.object.ObjKontakt;
import eu.melneto.invoicer.object.ObjProdukt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    @Test
    public void importsContactsWithHeaderMappingAndQuotes() throws Exception {
        MainActivity main = App.start();
        Activity imp = openImport(main, R.id.action_main_impkontakty, KontaktyCsvImport.class, "UTF-8",
                "Název,Město,E-mail\n\"Novák \"\"Jan\"\"\",Praha,jan@novak.cz\n\"Alfa, s.r.o.\",Brno,alfa@alfa.cz\n");
        // The preview shows the file's first line as decoded with the selected charset, before any
        // mapping.
        assertEquals("Název,Město,E-mail", preview());
        ((CheckBox) App.dialog().findViewById(R.id.dialog_fencoding_pick_checkbox)).setChecked(true);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        ListView list = App.list(imp);
        // There is one list row per CSV column, so the three header fields give three rows.
        assertEquals(3, list.getCount());
        // Each row label gives the column number counted from 1 and that column's first value,
        // which here is still the header text.
        assertEquals(imp.getString(R.string.str_csvpolecislo) + " 1.\n" + imp.getString(R.string.str_prvniudajvesloupci)
                + ": \"Město\".", list.getItemAtPosition(1));

        // No name column yet: refused, the screen stays for a mapping.
        App.menu(imp, R.id.action_uloz);
        assertEquals(imp.getString(R.string.str_alesponnazevmusibytpriz), ShadowToast.getTextOfLatestToast());
        assertFalse(imp.isFinishing());

        // After the second call the row label ends with the name field and its must-not-be-empty
        // note, so mapping a field to an already mapped column replaces the earlier field.
        map(imp, 0, 2);   // e-mail on column 0 first, then the name takes its place
        map(imp, 0, 0);
        assertTrue(((String) list.getItemAtPosition(0)).endsWith("\"" + imp.getString(R.string.str_nazev) + "\" ("
                + imp.getString(R.string.str_nesmibytprazdne) + ")."));
        // Going by the stored result, picker position 6 is the city field.
        map(imp, 1, 6);   // city; column 2 stays unmapped
        App.menu(imp, R.id.action_uloz);

        // On success the toast ends with the count of imported rows, here 2.
        assertEquals(imp.getString(R.string.str_importprobehlvporadkuimportovanozaznamu) + " 2", ShadowToast.getTextOfLatestToast());
        assertTrue(imp.isFinishing());
        // Exactly one backup file appears, and the next line shows it holds no contacts yet.
        assertEquals(1, files("Backup").length);
        assertEquals(0, rows(files("Backup")[0], DatabaseEngine.TBL_KONTAKT));   // made before the rows go in
        List<ObjKontakt> k = new DatabaseEngine(main).getAllKontakt();
        assertEquals(2, k.size());
        // The doubled quotes inside the quoted field decode to single quotes in the stored name.
        assertEquals("Novák \"Jan\"", k.get(0).getNazev());
        assertEquals("Praha", k.get(0).getMesto());
        // The e-mail was first mapped to column 0 and then displaced by the name, so no column
        // feeds it and it stays empty.
        assertEquals("", k.get(0).getEmail());
        assertEquals("Alfa, s.r.o.", k.get(1).getNazev());
        assertEquals("Brno", k.get(1).getMesto());
    }

    @Test
    public void contactImportWithAnEmptyNameImportsNothing() throws Exception {
        MainActivity main = App.start();
        Activity imp = openImport(main, R.id.action_main_impkontakty, KontaktyCsvImport.class, "UTF-8",
                "Alfa,Praha\n,Brno\n");
        // The checkbox is left unticked here, so both lines are treated as data rows.
        App.answer(DialogInterface.BUTTON_POSITIVE);
        map(imp, 0, 0);
        App.menu(imp, R.id.action_uloz);

        assertEquals(imp.getString(R.string.str_spatnehodnotyukoncenimport), ShadowToast.getTextOfLatestToast());
        assertTrue(imp.isFinishing());
        assertEquals(0, new DatabaseEngine(main).getAllKontakt().size());
    }

    @Test
    public void rowLackingTheMandatoryColumnImportsNothing() throws Exception {
        MainActivity main = App.start();
        Activity imp = openImport(main, R.id.action_main_impkontakty, KontaktyCsvImport.class, "UTF-8", "Praha,Alfa\nBrno\n");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        map(imp, 1, 0);
        App.menu(imp, R.id.action_uloz);
        assertEquals(imp.getString(R.string.str_spatnehodnotyukoncenimport), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DatabaseEngine(main).getAllKontakt().size());

        imp = openImport(main, R.id.action_main_impprodukty, ProduktyCsvImport.class, "UTF-8", "Čaj,K1\nMléko\n");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        map(imp, 1, 0);
        App.menu(imp, R.id.action_uloz);
        assertEquals(imp.getString(R.string.str_spatnehodnotyukoncenimport), ShadowToast.getTextOfLatestToast());
        // The product read back for id 1 has an empty code, so the first line's code was not
        // stored.
        assertEquals("", new DatabaseEngine(main).getProdukt(1).getKod());
    }

    @Test
    public void mappingLabelsShowTheFirstLineWhateverTheLastRow() throws Exception {
        MainActivity main = App.start();
        Activity imp = openImport(main, R.id.action_main_impkontakty, KontaktyCsvImport.class, "UTF-8", "Alfa,Praha\nBeta,Brno,x\n");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        map(imp, 0, 0);
        assertFalse(imp.isFinishing());
        assertTrue(((String) App.list(imp).getItemAtPosition(0)).contains("\"Alfa\""));

        // Here the second row has only one field, yet mapping column 2 still labels row 0 with the
        // first line's value.
        imp = openImport(main, R.id.action_main_impprodukty, ProduktyCsvImport.class, "UTF-8", "K1,Čaj,3\nK2\n");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        map(imp, 2, 3);
        assertTrue(((String) App.list(imp).getItemAtPosition(0)).contains("\"K1\""));
    }

    @Test
    public void unreadableFileIsReported() throws Exception {
        MainActivity main = App.start();
        Activity imp = openImport(main, R.id.action_main_impkontakty, KontaktyCsvImport.class, "UTF-8", "Alfa\n\"Beta,,Brno\"\nGama\n");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(imp.getString(R.string.str_souborsenepodarilonacist), ShadowToast.getTextOfLatestToast());
        assertTrue(imp.isFinishing());

        imp = openImport(main, R.id.action_main_impprodukty, ProduktyCsvImport.class, "UTF-8", "K1\n");
        // The file is deleted after its path is confirmed but before the encoding dialog is
        // answered, so reading fails at that point instead of earlier.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Invoicer/data.csv").delete());
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(imp.getString(R.string.str_souborsenepodarilonacist), ShadowToast.getTextOfLatestToast());
        assertTrue(imp.isFinishing());
    }

    @Test
    public void emptyFileShowsNoColumnsAndAsksForTheMandatoryOne() throws Exception {
        MainActivity main = App.start();
        Activity imp = openImport(main, R.id.action_main_impkontakty, KontaktyCsvImport.class, "UTF-8", "");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, App.list(imp).getCount());

        imp = openImport(main, R.id.action_main_impprodukty, ProduktyCsvImport.class, "UTF-8", "");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        App.menu(imp, R.id.action_uloz);
        assertEquals(imp.getString(R.string.str_alesponkodmusibytpriz), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importsProductsInChosenEncodingWithoutHeader() throws Exception {
        MainActivity main = App.start();
        // The file is written in windows-1250, while the encoding spinner starts on UTF-8.
        Activity imp = openImport(main, R.id.action_main_impprodukty, ProduktyCsvImport.class, "windows-1250",
                "ŽK1,Žluťoučký kůň,12.5,21\nK2,Čaj,3,15\n");
        Spinner spinner = App.dialog().findViewById(R.id.dialog_fencoding_pick_spinner);
        assertEquals("UTF-8", spinner.getSelectedItem());
        // Position 1 decodes the file correctly, as the preview that follows matches the written
        // text; App.idle lets the preview refresh.
        spinner.setSelection(1);
        App.idle();
        assertEquals("ŽK1,Žluťoučký kůň,12.5,21", preview());
        App.answer(DialogInterface.BUTTON_POSITIVE);

        map(imp, 1, 2);   // name only: refused without the code
        App.menu(imp, R.id.action_uloz);
        assertEquals(imp.getString(R.string.str_alesponkodmusibytpriz), ShadowToast.getTextOfLatestToast());
        assertFalse(imp.isFinishing());

        // Going by the stored values, this maps column 0 to the code, column 2 to the price (field
        // 3) and column 3 to the VAT rate (field 5).
        map(imp, 0, 0);
        map(imp, 2, 3);
        map(imp, 3, 5);
        App.menu(imp, R.id.action_uloz);

        assertEquals(imp.getString(R.string.str_importprobehlvporadkuimportovanozaznamu) + " 2", ShadowToast.getTextOfLatestToast());
        assertTrue(imp.isFinishing());
        assertEquals(1, files("Backup").length);
        assertEquals(0, rows(files("Backup")[0], DatabaseEngine.TBL_PRODUKT));   // made before the rows go in
        DatabaseEngine db = new DatabaseEngine(main);
        ObjProdukt p = db.getProdukt(1);
        assertEquals("ŽK1", p.getKod());
        assertEquals("Žluťoučký kůň", p.getNazev());
        // The price text 12.5 is parsed as a decimal number and compared with a small tolerance.
        assertEquals(12.5, p.getCena(), 0.001);
        assertEquals(21, (int) p.getDph());
        assertEquals("Čaj", db.getProdukt(2).getNazev());
    }

    @Test
    public void exportsContactsToCsv() throws Exception {
        MainActivity main = App.start();
        DatabaseEngine db = new DatabaseEngine(main);
        ObjKontakt k = new ObjKontakt();
        k.setNazev("Alfa");
        k.setMesto("Praha");
        k.setDodaci(1);
        db.addKontakt(k);
        k.setNazev("Beta");
        k.setExtid(7);
        db.addKontakt(k);

        // The export runs straight from the main menu with no dialog and writes a single file into
        // the Export folder.
        App.menu(main, R.id.action_main_expkontakty);

        File[] out = files("Export");
        assertEquals(1, out.length);
        assertEquals(main.getString(R.string.str_exportuspesneprovedencesta) + " " + out[0].getAbsolutePath(),
                ShadowToast.getTextOfLatestToast());
        // Every field is quoted and followed by a comma except the last, which ends the line. Each
        // row has 1+1+5+1+2+1+8+1 = 20 fields: id, name, five empty, city, two empty, dodaci,
        // eight empty and extid. An unset extid is written as "0".
        String empty = "\"\",";
        assertEquals("\"1\",\"Alfa\"," + repeat(empty, 5) + "\"Praha\"," + repeat(empty, 2) + "\"1\"," + repeat(empty, 8) + "\"0\"\n"
                        + "\"2\",\"Beta\"," + repeat(empty, 5) + "\"Praha\"," + repeat(empty, 2) + "\"1\"," + repeat(empty, 8) + "\"7\"\n",
                new String(Files.readAllBytes(out[0].toPath()), "UTF-8"));
    }

    @Test
    public void backupThenRestoreBringsBackADeletedContact() throws Exception {
        MainActivity main = App.start();
        DatabaseEngine db = new DatabaseEngine(main);
        ObjKontakt k = new ObjKontakt();
        k.setNazev("Alfa");
        db.addKontakt(k);

        // The backup runs from the menu and leaves one file in the Backup folder.
        App.menu(main, R.id.action_main_zaloha);
        assertEquals(main.getString(R.string.str_databazeuspesnezalohovana), ShadowToast.getTextOfLatestToast());
        File[] backups = files("Backup");
        assertEquals(1, backups.length);

        db.delKontakt(1);
        assertEquals(0, db.getAllKontakt().size());
        App.menu(main, R.id.action_main_obnova);
        // The restore dialog is prefilled with the Backup folder path; the test replaces it with
        // the full path of the backup file.
        EditText path = pathField("/Invoicer/Backup/");
        path.setText(backups[0].getAbsolutePath());
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("DB Imported!", ShadowToast.getTextOfLatestToast());

        // The restored data is read back through a fresh MainActivity and a new DatabaseEngine on
        // it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<ObjKontakt> back = new DatabaseEngine(again).getAllKontakt();
        assertEquals(1, back.size());
        assertEquals("Alfa", back.get(0).getNazev());
    }

    /** Writes the CSV, picks the import in the menu, confirms its path: the encoding dialog is in front. */
    private static <T extends Activity> T openImport(MainActivity main, int item, Class<T> type, String charset, String csv)
            throws Exception {
        // Every import uses this same path, so each call overwrites the previous file;
        // unreadableFileIsReported deletes this exact file.
        File f = new File(Environment.getExternalStorageDirectory(), "Invoicer/data.csv");
        f.getParentFile().mkdirs();
        // The text is encoded in the given charset, which lets a test write non-UTF-8 bytes for
        // the encoding dialog to decode.
        Files.write(f.toPath(), csv.getBytes(Charset.forName(charset)));
        App.menu(main, item);
        // pathField also asserts that the dialog was prefilled with the folder before the full
        // file path is typed over it.
        pathField("/Invoicer/").setText(f.getAbsolutePath());
        App.answer(DialogInterface.BUTTON_POSITIVE);
        return App.follow(main, type);
    }

    /**
     * Finds the first EditText in the current dialog's view tree. It asserts the field holds the
     * external storage path plus prefilled before returning it.
     */
    private static EditText pathField(String prefilled) {
        EditText path = findEditText(App.dialog().getWindow().getDecorView());
        assertEquals(Environment.getExternalStorageDirectory() + prefilled, path.getText().toString());
        return path;
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null when the
     * subtree has none.
     */
    private static EditText findEditText(android.view.View v) {
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    /**
     * Reads the first-line preview shown in the encoding dialog.
     */
    private static String preview() {
        return ((TextView) App.dialog().findViewById(R.id.dialog_fencoding_pick_souborukazka_textview)).getText().toString();
    }

    /** Taps CSV column {@code column} in the import list, then field {@code field} in its picker. */
    private static void map(Activity imp, int column, int field) {
        ListView list = App.list(imp);
        // Position and id are both passed as the column index, so the adapter's own ids are not
        // consulted.
        list.performItemClick(null, column, column);
        App.idle();
        // The field picker's list is looked up in the dialog by this id as it stands.
        ListView fields = App.dialog().findViewById(R.id.editText_act_produkt_wrapperdph_dph);
        fields.performItemClick(null, field, field);
        App.idle();
    }

    private static File[] files(String dir) {
        File[] f = new File(Environment.getExternalStorageDirectory(), "Invoicer/" + dir).listFiles();
        // listFiles returns null when the folder does not exist, so that case becomes an empty
        // array and length checks give 0.
        return f == null ? new File[0] : f;
    }

    private static long rows(File backup, String table) {
        // Opens the backup file directly as a read-only SQLite database and counts the rows in one
        // table; finally closes it even when the query throws.
        SQLiteDatabase d = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(d, table);
        } finally {
            d.close();
        }
    }

    /**
     * Concatenates n copies of s; for n of 0 it returns an empty string.
     */
    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++)
            b.append(s);
        return b.toString();
    }
}
