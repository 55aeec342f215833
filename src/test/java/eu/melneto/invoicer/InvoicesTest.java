/*
 * Each test calls start for a fresh app and database handle kept in main and db. New invoices come
 * from nova, which presses the new-invoice menu item and returns the last invoice id from the
 * system record. Helpers then shape each invoice by writing its customer, item or due date
 * straight through DatabaseEngine. The list test renders rows through the adapter, drives the
 * SearchView found in the action bar and picks from the row context menu, while pocet checks table
 * contents with a raw COUNT query.
 */
package eu.melneto.invoicer;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import eu.melneto.invoicer.activity.Faktura;
import eu.melneto.invoicer.activity.Predplatne;
import eu.melneto.invoicer.activity.Validation;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjFakPolozka;
import eu.melneto.invoicer.object.ObjFaktura;
import eu.melneto.invoicer.object.ObjKontakt;
import eu.melneto.invoicer.object.ObjSystem;
import eu.melneto.invoicer.object.ObjUcet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the trial limit on "new invoice" and the invoice list (fragment Faktury). */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {
    private MainActivity main;
    private DatabaseEngine db;

    @Test
    public void sixteenthNewInvoiceIsRefusedAndOpensPredplatne() throws Exception {
        start();
        Robolectric.buildActivity(Validation.class).setup(); // as at launch; the billing stand-in answers unpaid
        // The system limit must not equal 7007 before the attempts or after them.
        assertNotEquals(7007, db.getSystemLimit());
        // Fifteen invoices are accepted and the last id is 15.
        for (int i = 1; i <= 15; i++)
            nova();
        assertEquals(15, db.getSysFakid());

        // The sixteenth attempt is refused: the row count stays 15, the limit toast shows and
        // Predplatne opens.
        App.menu(main, R.id.action_new);
        assertEquals(15, pocet("tblFaktura", ""));
        assertEquals(main.getString(R.string.str_limitdosazen), ShadowToast.getTextOfLatestToast());
        Predplatne predplatne = App.follow(main, Predplatne.class);
        // The buy button only shows the not-supported toast, so a later attempt is still refused.
        predplatne.findViewById(R.id.button_act_predplatne_mesicnebuy).performClick();
        assertEquals("Subscriptions not supported on your device yet. Sorry!", ShadowToast.getTextOfLatestToast());
        App.menu(main, R.id.action_new);
        assertEquals(15, pocet("tblFaktura", ""));
        assertNotEquals(7007, db.getSystemLimit());
    }

    @Test
    public void newInvoiceTakesDefaultsAndIsNumberedPerSeries() throws Exception {
        start();
        ObjUcet ucet = new ObjUcet();
        ucet.setNazev("Banka");
        ObjSystem sys = db.getSystem();
        sys.setVarsym("2024");
        sys.setKonstsym("0308");
        sys.setSpecsym("77");
        // Form value 2 comes out on the invoice as the card-payment string.
        sys.setForma(2);
        sys.setUcet(db.addUcet(ucet));
        db.aktSystem(sys);

        long a = nova();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(Faktura.class.getName(), editor.getComponent().getClassName());
        assertEquals(a, editor.getLongExtra(Faktura.IDfaktury, -1));
        ObjFaktura f = db.getFaktura(a);
        // Dates are stored as unpadded year/month/day. Issue and supply dates are today and the
        // due date is fourteen days later.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d");
        Calendar den = Calendar.getInstance();
        String dnes = format.format(den.getTime());
        den.add(Calendar.DAY_OF_MONTH, 14);
        assertEquals("INV", f.getRada());
        assertEquals(1, (int) f.getCislo());
        assertEquals("2024|0308|77|" + main.getString(R.string.str_platbakartou) + "|" + sys.getUcet(),
                f.getVarsymbol() + "|" + f.getKonst() + "|" + f.getSpecsymbol() + "|" + f.getForma() + "|" + f.getUcet());
        assertEquals(dnes + "|" + dnes + "|" + format.format(den.getTime()),
                f.getDatum() + "|" + f.getPlneni() + "|" + f.getSplatnost());

        // Numbers count per series: the second INV invoice gets 2 and the first FA invoice gets 1.
        assertEquals(2, (int) db.getFaktura(nova()).getCislo());
        sys.setRada("FA");
        db.aktSystem(sys);
        assertEquals(1, (int) db.getFaktura(nova()).getCislo());
        sys.setRada("INV");
        db.aktSystem(sys);
        // After the first INV invoice is renumbered to 7, the next INV invoice gets 8, which
        // matches one above the series' highest number.
        f.setCislo(7);
        db.aktFaktura(f);
        ObjFaktura dalsi = db.getFaktura(nova());
        assertEquals("INV8", dalsi.getRada() + dalsi.getCislo());
    }

    @Test
    public void listShowsRowsStatusSearchesAndDeletesWithItems() throws Exception {
        start();
        long a = nova(), b = nova(), c = nova();
        odberatel(a, "Alfa s.r.o.");
        odberatel(b, "Beta");
        odberatel(c, "Gama");
        polozka(a, 1210.0);
        polozka(b, 500.0);
        // Invoice a is paid. Invoice b is due today and still counts as unpaid, while c has a past
        // due date and shows as overdue.
        db.setFakturaZaplaceno(a, true);
        splatnost(b, new SimpleDateFormat("yyyy/M/d").format(Calendar.getInstance().getTime()));
        splatnost(c, "2020/1/31");
        App.menu(main, R.id.action_main_faktury);

        ListView list = list();
        assertEquals(3, list.getCount());
        // Rows show the padded number, the customer name, the total with two decimals directly
        // followed by $, and a status text with its color.
        assertRow(0, "INV000001", "Alfa s.r.o.", String.format("%.2f", 1210.0) + "$", R.string.str_zaplaceno, R.color.clr_form_textColorBrcal);
        assertRow(1, "INV000002", "Beta", String.format("%.2f", 500.0) + "$", R.string.str_nezaplaceno, R.color.clr_form_textColorRed);
        assertRow(2, "INV000003", "Gama", String.format("%.2f", 0.0) + "$", R.string.str_posplatnosti, R.color.clr_form_textColorRed);

        // The SearchView is found by walking the decor view to the action menu and taking the
        // search item's action view.
        Menu menu = find(main.getWindow().getDecorView(), ActionMenuView.class).getMenu();
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // A lower-case fragment matches the name, so the search does not depend on case.
        search.setQuery("alf", false);
        App.idle();
        assertEquals(1, list.getCount());
        assertEquals(a, list.getItemIdAtPosition(0));
        // A query containing an apostrophe still returns Beta.
        search.setQuery("Be'ta", false);
        App.idle();
        assertEquals(1, list.getCount());
        assertEquals(b, list.getItemIdAtPosition(0));
        // The total amount is searched as well as the name.
        search.setQuery("1210", false);
        App.idle();
        assertEquals(1, list.getCount());
        assertEquals(a, list.getItemIdAtPosition(0));
        // An empty query brings back all three rows.
        search.setQuery("", false);
        App.idle();
        assertEquals(3, list.getCount());

        // Deleting invoice a also removes its items but leaves b's item in place.
        kontextMenu(0, "Delete");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getCount());
        assertEquals(0, pocet("tblFaktura", " WHERE _id=" + a));
        assertEquals(0, pocet("tblPolozka", " WHERE reff=" + a));
        assertEquals(1, pocet("tblPolozka", " WHERE reff=" + b));

    }

    private void start() throws Exception {
        main = App.start();
        db = new DatabaseEngine(main);
    }

    /** "New invoice" from the list's menu; returns the new invoice's id. */
    private long nova() {
        App.menu(main, R.id.action_new);
        return db.getSysFakid();
    }

    private ListView list() {
        return App.list(main);
    }

    /**
     * Renders the row through the adapter's getView with no recycled view, then checks its texts
     * and the status color.
     */
    private void assertRow(int pos, String cislo, String nazev, String celkem, int stav, int barva) {
        View row = list().getAdapter().getView(pos, null, list());
        assertEquals(cislo, text(row, R.id.textView_row_faktury_cislo));
        assertEquals(nazev, text(row, R.id.textView_row_faktury_nazev));
        assertEquals(celkem, text(row, R.id.textView_row_faktury_celkem));
        assertEquals(main.getString(stav), text(row, R.id.textView_row_faktury_zaplaceno));
        assertEquals(main.getResources().getColor(barva),
                ((TextView) row.findViewById(R.id.textView_row_faktury_zaplaceno)).getCurrentTextColor());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses the row at pos and picks the titled item of the context menu shown. */
    private void kontextMenu(int pos, String titulek) {
        ListView list = list();
        // The context menu appears as a dialog whose list is scanned for the item with the given
        // title.
        list.showContextMenuForChild(list.getChildAt(pos));
        App.idle();
        ListView items = ((android.app.AlertDialog) App.dialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (titulek.equals(items.getItemAtPosition(i).toString()))
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
        App.idle();
    }

    private void odberatel(long idf, String nazev) {
        ObjKontakt k = new ObjKontakt();
        k.setNazev(nazev);
        // addKontaktPick sets this contact as the customer of invoice idf.
        db.addKontaktPick(idf, k);
    }

    private void polozka(long idf, double celkem) {
        ObjFakPolozka p = new ObjFakPolozka();
        p.setReff(idf);
        p.setCelkem(celkem);
        // Adds one item with the given total and recalculates so the invoice total matches it.
        db.addPolozka(p);
        db.vypoctiFakturu(idf);
    }

    private void splatnost(long idf, String datum) {
        ObjFaktura f = db.getFaktura(idf);
        f.setSplatnost(datum);
        db.aktFaktura(f);
    }

    private int pocet(String tabulka, String kde) {
        // The table name and clause are concatenated into the SQL, so kde must be empty or begin
        // with a space.
        android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + tabulka + kde, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when there is
     * none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null)
                    return t;
            }
        return null;
    }
}
