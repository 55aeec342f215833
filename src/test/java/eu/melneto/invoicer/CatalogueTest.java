/*
 * Exercises the contact and product screens end to end through App: records are created in the
 * editing activities, checked both on the list and directly in DatabaseEngine, then searched,
 * edited and deleted. Bad input is saved to check the field error and that the editor stays open.
 * The third test holds background loads back to check that a late search result does not reach the
 * list shown afterwards.
 */
package eu.melneto.invoicer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import eu.melneto.invoicer.activity.Kontakt;
import eu.melneto.invoicer.activity.Produkt;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjDPH;
import eu.melneto.invoicer.object.ObjProdukt;

import java.util.ArrayList;
import java.util.List;

import static eu.melneto.invoicer.App.delete;
import static eu.melneto.invoicer.App.list;
import static eu.melneto.invoicer.App.set;
import static eu.melneto.invoicer.App.tap;
import static eu.melneto.invoicer.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: contacts and the product catalogue, reached from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void contactsRefuseEmptyNameAndAreListedSearchedEditedAndDeleted() throws Exception {
        MainActivity main = App.start();
        DatabaseEngine db = new DatabaseEngine(main);
        App.menu(main, R.id.action_main_kontakty);
        App.menu(main, R.id.action_new);
        Kontakt k = App.follow(main, Kontakt.class);
        EditText nazev = (EditText) k.findViewById(R.id.editText_act_kon_nazev);
        // Only spaces: the save is refused like an empty name, the editor stays open and no
        // contact row is written.
        nazev.setText("  ");
        App.menu(k, R.id.action_uloz);
        assertEquals(k.getString(R.string.str_nesmibytprazdne), nazev.getError());
        assertFalse(k.isFinishing());
        assertEquals(0, db.getAllKontakt().size());
        nazev.setText("Beta");
        App.menu(k, R.id.action_uloz);
        assertTrue(k.isFinishing());

        App.menu(main, R.id.action_new);
        k = App.follow(main, Kontakt.class);
        set(k, R.id.editText_act_kon_nazev, "Alfa");
        set(k, R.id.editText_act_kon_email, "alfa@example.cz");
        App.menu(k, R.id.action_uloz);

        App.menu(main, R.id.action_main_kontakty);
        ListView list = list(main);
        assertEquals(2, list.getCount());
        // Alfa comes first though Beta was saved first, so rows are not in insertion order.
        assertEquals("Alfa", text(list, 0, R.id.textView_row_kontakty_nazev));
        assertEquals("Beta", text(list, 1, R.id.textView_row_kontakty_nazev));

        // The search box lives in the fragment's options menu, so the test builds its own menu and
        // lets the fragment fill it to reach the SearchView.
        MenuBuilder menu = new MenuBuilder(main);
        main.getFragmentManager().findFragmentById(R.id.activity_main_container)
                .onCreateOptionsMenu(menu, main.getMenuInflater());
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // setQuery with submit false filters as the user types: "et" occurs in Beta but not in
        // Alfa, leaving one row.
        search.setQuery("et", false);
        App.idle();
        assertEquals(1, list.getCount());
        assertEquals("Beta", text(list, 0, R.id.textView_row_kontakty_nazev));
        search.setQuery("", false);
        App.idle();
        assertEquals(2, list.getCount());

        tap(list, 0);
        k = App.follow(main, Kontakt.class);
        // The tapped row's id travels in the IDzaznamu extra; -1 marks it missing.
        long id = k.getIntent().getLongExtra(Kontakt.IDzaznamu, -1);
        assertEquals("alfa@example.cz", text(k, R.id.editText_act_kon_email));
        set(k, R.id.editText_act_kon_nazev, "Alfa Plus");
        App.menu(k, R.id.action_uloz);
        // Only nazev changed: email keeps its saved value and the count stays 2, so the edit
        // updated the row rather than adding one.
        assertEquals("Alfa Plus", db.getKontakt(id).getNazev());
        assertEquals("alfa@example.cz", db.getKontakt(id).getEmail());
        assertEquals(2, db.getAllKontakt().size());

        delete(list, 1);
        assertEquals(1, list.getCount());
        assertEquals("Alfa Plus", db.getAllKontakt().get(0).getNazev());
    }

    @Test
    public void productsNeedCodeAndPricePickVatUnitBarcodeAndAreListedEditedDeleted() throws Exception {
        MainActivity main = App.start();
        DatabaseEngine db = new DatabaseEngine(main);
        // A rate of 21 is stored first so the picker has it to offer; the test expects it at row
        // 1.
        ObjDPH zakladni = new ObjDPH();
        zakladni.setSazba(21);
        db.addDPH(zakladni);
        App.menu(main, R.id.action_main_produkty);
        App.menu(main, R.id.action_new);
        Produkt p = App.follow(main, Produkt.class);
        EditText dph = (EditText) p.findViewById(R.id.edittext_act_prod_dph);
        EditText mj = (EditText) p.findViewById(R.id.edittext_act_prod_mj);
        assertEquals("0", dph.getText().toString());
        assertEquals("ks", mj.getText().toString());

        // Saving the empty form flags both kod and cena, and the test reads an empty kod for id 1
        // as nothing stored.
        App.menu(p, R.id.action_uloz);
        assertEquals(p.getString(R.string.str_nesmibytprazdne), ((EditText) p.findViewById(R.id.editText_act_prod_kod)).getError());
        assertEquals(p.getString(R.string.str_nesmibytprazdne), ((EditText) p.findViewById(R.id.editText_act_prod_cena)).getError());
        assertFalse(p.isFinishing());
        assertEquals("", db.getProdukt(1).getKod());

        dph.performClick();
        pick(R.id.editText_act_produkt_wrapperdph_dph, 1);
        assertEquals("21", dph.getText().toString());
        mj.performClick();
        pick(R.id.listview_item_listview, 2);
        assertEquals("h", mj.getText().toString());

        App.menu(p, R.id.action_barcode);
        // The barcode action starts an activity for a result; the test returns what a scanner
        // would, the code in the SCAN_RESULT extra, and expects it in the carkod field.
        ShadowActivity.IntentForResult scan = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(p).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8594000123456"));
        assertEquals("8594000123456", text(p, R.id.editText_act_prod_carkod));

        set(p, R.id.editText_act_prod_kod, "P01");
        set(p, R.id.editText_act_prod_nazev, "Konzultace");
        set(p, R.id.editText_act_prod_cena, "1250,5");
        App.menu(p, R.id.action_uloz);
        assertFalse(p.isFinishing());
        assertEquals(p.getString(R.string.str_zadejtecislo), ((EditText) p.findViewById(R.id.editText_act_prod_cena)).getError());
        set(p, R.id.editText_act_prod_cena, "1250.5");
        App.menu(p, R.id.action_uloz);
        assertTrue(p.isFinishing());

        App.menu(main, R.id.action_main_produkty);
        ListView list = list(main);
        assertEquals(1, list.getCount());
        assertEquals("Konzultace", text(list, 0, R.id.textView_row_produkty_nazev));
        assertEquals("P01", text(list, 0, R.id.textView_row_produkty_kod));
        // The list formats the price with two decimals in the default locale, so 1250.5 shows as
        // 1250.50 or 1250,50; comparing against the same format holds either way.
        assertEquals(String.format("%.2f", 1250.5), text(list, 0, R.id.textView_row_produkty_cena));

        tap(list, 0);
        p = App.follow(main, Produkt.class);
        long id = p.getIntent().getLongExtra(Produkt.IDzaznamu, -1);
        ObjProdukt saved = db.getProdukt(id);
        assertEquals("8594000123456", saved.getCarkod());
        assertEquals(21, (int) saved.getDph());
        assertEquals("h", saved.getMj());
        assertEquals("Konzultace", text(p, R.id.editText_act_prod_nazev));
        set(p, R.id.editText_act_prod_cena, "990");
        App.menu(p, R.id.action_uloz);
        assertEquals(990.0, db.getProdukt(id).getCena(), 0.001);
        assertEquals("P01", db.getProdukt(id).getKod());

        delete(list, 0);
        assertEquals(0, list.getCount());
        assertEquals("", db.getProdukt(id).getKod());
    }

    @Test
    public void searchLoadDeliveredAfterTheListWasLeftIsDropped() throws Exception {
        MainActivity main = App.start();
        App.menu(main, R.id.action_main_kontakty);
        List<Runnable> loads = new ArrayList<>();
        // Replaces the inline executor App.start set, so each background load waits in loads until
        // dobehni runs it.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // each search loads in the background while the user turns to another list
        hledej(main, "a");
        App.menu(main, R.id.action_main_faktury);
        dobehni(loads);
        hledej(main, "a");
        App.menu(main, R.id.action_main_produkty);
        dobehni(loads);
        // No product exists, so any row here could only come from a contact or invoice search
        // finishing late; the list must stay empty.
        assertEquals(0, list(main).getCount());
    }

    /** Types text into the search field of the list in front. */
    private static void hledej(MainActivity main, String text) {
        // A new menu each call gives a SearchView bound to whichever fragment is in the container
        // now.
        MenuBuilder menu = new MenuBuilder(main);
        main.getFragmentManager().findFragmentById(R.id.activity_main_container)
                .onCreateOptionsMenu(menu, main.getMenuInflater());
        ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery(text, false);
    }

    /** Lets the background loads run, then delivers their results. */
    private static void dobehni(List<Runnable> loads) {
        loads.forEach(Runnable::run);
        // Clearing after running lets the list be reused for the next round without running a load
        // twice.
        loads.clear();
        App.idle();
    }

    /** Picks a row of the list in the dialog in front. */
    private static void pick(int listId, int pos) {
        Dialog d = App.dialog();
        tap((ListView) d.findViewById(listId), pos);
    }
}
