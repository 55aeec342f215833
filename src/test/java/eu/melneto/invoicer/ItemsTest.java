/*
 * Drives an invoice's item list through Robolectric: picking a product with a quantity and
 * discount, editing an item's VAT, unit and price mode, adding an item from a barcode scan result,
 * and deleting one. The stored invoice totals are checked after each step. Each screen is reached
 * by reading the intent the current activity started and building that activity. The invoice's
 * ActivityController is paused and stopped before a child opens, and restarted and resumed by
 * back, following Android's lifecycle so the item list is re-read. Other tests cover form
 * validation, a late background load after the invoice is destroyed, and the item arithmetic
 * alone.
 */
package eu.melneto.invoicer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import eu.melneto.invoicer.activity.Faktura;
import eu.melneto.invoicer.activity.Polozka;
import eu.melneto.invoicer.activity.PolozkaPick;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjDPH;
import eu.melneto.invoicer.object.ObjFakPolozka;
import eu.melneto.invoicer.object.ObjFaktura;

import java.util.ArrayList;
import java.util.List;

import static eu.melneto.invoicer.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the items of an invoice (FakturaPolozka, PolozkaPick, Polozka, barcode scan). */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    @Test
    public void pickEditScanAndDeleteItemsKeepInvoiceTotals() throws Exception {
        MainActivity main = App.start();
        DatabaseEngine db = new DatabaseEngine(main);
        // Two products and an extra 15 % VAT rate; M1 carries the barcode that the scan step
        // returns later, and has 0 % VAT.
        db.addProdukt(App.produkt("S1", "", "Sroub", 100, 21));
        db.addProdukt(App.produkt("M1", "8594000000011", "Matka", 10, 0));
        ObjDPH dph15 = new ObjDPH();
        dph15.setSazba(15);
        db.addDPH(dph15);

        App.menu(main, R.id.action_new);
        ActivityController<Faktura> fc = open(main, Faktura.class);
        Faktura faktura = fc.get();
        // The "new" action creates the invoice row before its editor opens; its id comes from the
        // intent extra, or -1 if the extra is missing.
        long idf = faktura.getIntent().getLongExtra(Faktura.IDfaktury, -1);
        ((ViewPager) faktura.findViewById(R.id.activity_faktura_pager)).setCurrentItem(1);
        // The list is read only after the pager is switched to page 1, and it starts empty.
        ListView items = App.list(faktura);
        assertEquals(0, items.getCount());

        // PolozkaPick: product S1, quantity 2, discount 10 %: 2 x 90 = 180 net + 21 % VAT
        App.menu(faktura, R.id.action_faktura_produkty);
        // The invoice is paused and stopped as if a child screen covered it; back restarts it
        // later.
        fc.pause().stop();
        PolozkaPick pick = App.follow(faktura, PolozkaPick.class);
        ListView products = App.list(pick);
        assertEquals(2, products.getCount());
        // Tapping row 0 opens the pick dialog whose quantity and discount fields are filled next.
        products.performItemClick(null, 0, products.getItemIdAtPosition(0));
        ((EditText) App.dialog().findViewById(R.id.editText_act_polpick_mnozstvi)).setText("2");
        ((EditText) App.dialog().findViewById(R.id.editText_act_polpick_sleva)).setText("10");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        // Net 2 x (100 - 10 %) = 180, VAT 180 x 0.21 = 37.8, total 217.8; the invoice row is
        // already updated before the pick screen closes.
        assertTotals(db.getFaktura(idf), 217.8, 180, 37.8);
        pick.finish();
        back(fc);
        // After back the list shows the new item, and its price column holds the gross 217.80.
        assertEquals(1, items.getCount());
        assertEquals("217.80", text(items, 0, R.id.textView_row_produkty_cena));

        // Polozka: VAT 15 % and unit kg from the pickers, price switched to "with VAT", saved
        items.performItemClick(null, 0, items.getItemIdAtPosition(0));
        fc.pause().stop();
        Polozka polozka = App.follow(faktura, Polozka.class);
        // The form shows the unit price before discount, 100.0, not 90.
        assertEquals("100.0", text(polozka, R.id.editText_act_polozka_cena));
        polozka.findViewById(R.id.edittext_act_polozka_dph).performClick();
        choose(1);
        assertEquals("15", text(polozka, R.id.edittext_act_polozka_dph));
        polozka.findViewById(R.id.edittext_act_polozka_mj).performClick();
        // Row 1 of the unit picker is what gets saved as kg, as checked after saving.
        choose(1);
        ((Switch) polozka.findViewById(R.id.switch_act_polozka_sdani)).setChecked(true);
        // 2 x 90 = 180 with VAT, of which 15/115 is VAT
        assertEquals("180.00$", text(polozka, R.id.textView_act_polozka_celkem));
        // Saving finishes the form and writes sdani 1, VAT 15 and the unit.
        App.menu(polozka, R.id.action_uloz);
        assertTrue(polozka.isFinishing());
        ObjFakPolozka saved = db.getAllPolozka(idf).get(0);
        assertEquals(1, saved.getSdani());
        assertEquals(15, (int) saved.getDph());
        assertEquals("kg", saved.getMj());
        // With the price taken as gross, 180 x 15/115 = 23.478 is VAT and 156.522 is net; the
        // total stays 180.
        assertTotals(db.getFaktura(idf), 180, 156.522, 23.478);
        back(fc);
        assertEquals("180.00", text(items, 0, R.id.textView_row_produkty_cena));

        // Barcode: the scanner app's result adds M1 (10, no VAT); an unknown code and a cancelled scan add nothing
        App.menu(faktura, R.id.action_barcode);
        // The menu action starts the scanner for a result; every reply below is delivered against
        // this same request intent.
        ShadowActivity.IntentForResult scan = shadowOf(faktura).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // Android restarts the invoice, delivers the result, then resumes it
        fc.pause().stop();
        fc.restart();
        shadowOf(faktura).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8594000000011"));
        fc.resume();
        // Code 0000 matches no product, so a toast is shown and no item is added.
        shadowOf(faktura).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0000"));
        assertEquals(faktura.getString(R.string.str_polozkanenalezena), ShadowToast.getTextOfLatestToast());
        // A cancelled scan with null data must be ignored without adding anything.
        shadowOf(faktura).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        List<ObjFakPolozka> all = db.getAllPolozka(idf);
        // Only the scanned M1 was added, as a second item with quantity 1.
        assertEquals(2, all.size());
        assertEquals("M1", all.get(1).getKod());
        assertEquals(1.0, all.get(1).getMnozstvi(), 0);
        // Totals sum the items: 180 + 10 = 190 gross, 156.522 + 10 net, and VAT is unchanged
        // because M1 has 0 %.
        assertTotals(db.getFaktura(idf), 190, 166.522, 23.478);

        // Delete the first item (S1) from the list's context menu: only M1 is left
        final AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(null, 0, items.getItemIdAtPosition(0));
        // the list's context menu item "Delete" (id 2), dispatched by the activity to its fragments
        faktura.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(2) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Deletion waits for the confirmation dialog; App.idle then lets the list reload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(1, items.getCount());
        assertEquals("M1", db.getAllPolozka(idf).get(0).getKod());
        // Only M1 remains: 10 gross, 10 net, 0 VAT.
        assertTotals(db.getFaktura(idf), 10, 10, 0);
    }

    @Test
    public void itemFormRefusesUnparsablePriceQuantityAndEmptyVat() throws Exception {
        DatabaseEngine db = new DatabaseEngine(App.start());
        db.addProdukt(App.produkt("S1", "", "Sroub", 100, 21));
        // An invoice with one S1 item of quantity 2 is written straight to the database, so the
        // form opens without the invoice screen.
        long idf = db.addFaktura(new ObjFaktura(db.getSystem(), db.getSysForma()));
        db.addPolozkaPick(1, idf, 2.0, 0);
        Intent intent = new Intent().putExtra(Polozka.IDfaktury, idf)
                .putExtra(Polozka.IDpolozky, db.getAllPolozka(idf).get(0).getId());
        // setup runs Polozka's create, start and resume with the invoice and item ids.
        Polozka polozka = Robolectric.buildActivity(Polozka.class, intent).setup().get();
        int[] fields = {R.id.editText_act_polozka_cena, R.id.editText_act_polozka_mnozstvi, R.id.edittext_act_polozka_dph};
        // Comma decimals and an empty VAT are the refused inputs, and each is tried alone in its
        // own field.
        String[] inputs = {"1,5", "2,5", ""};
        for (int i = 0; i < fields.length; i++) {
            EditText field = (EditText) polozka.findViewById(fields[i]);
            String before = field.getText().toString();
            field.setText(inputs[i]);
            // Save must keep the form open and set the field's error to str_zadejtecislo.
            App.menu(polozka, R.id.action_uloz);
            assertFalse(polozka.isFinishing());
            assertEquals(polozka.getString(R.string.str_zadejtecislo), field.getError());
            // The valid value is restored so that the next field's check is the only failure.
            field.setText(before);
        }
        ObjFakPolozka saved = db.getAllPolozka(idf).get(0);
        // Nothing was written: price and quantity are still 100 and 2.
        assertEquals(100.0, saved.getCena(), 0);
        assertEquals(2.0, saved.getMnozstvi(), 0);
    }

    @Test
    public void itemsLoadedAfterTheInvoiceClosedAreDropped() throws Exception {
        MainActivity main = App.start();
        App.menu(main, R.id.action_new);
        ActivityController<Faktura> fc = open(main, Faktura.class);
        // back on the invoice the items reload in the background; the invoice is closed meanwhile
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is queued into loads instead of running, so it can be released after the
        // activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The restart triggers the item reload, which is held in the queue.
        fc.pause().stop().restart();
        fc.pause().stop().destroy();
        // Running the held loads after destroy must not throw; the test asserts nothing beyond
        // that.
        loads.forEach(Runnable::run);
        App.idle();
    }

    @Test
    public void itemArithmeticWithAndWithoutVatDiscountAndQuantity() {
        DatabaseEngine db = new DatabaseEngine(RuntimeEnvironment.getApplication());
        // net price: 2 x (100 - 10 %) = 180, VAT 21 % on top
        assertItem(db.spocitejPolozku(polozka(100, 2, 10, 21, 0)), 217.8, 180, 37.8);
        // gross price: 2 x (121 - 10 %) = 217.8, VAT 21/121 of it
        assertItem(db.spocitejPolozku(polozka(121, 2, 10, 21, 1)), 217.8, 180, 37.8);
        // no discount, fractional quantity
        assertItem(db.spocitejPolozku(polozka(40, 2.5, 0, 15, 0)), 115, 100, 15);
        // Gross 115 x 0.5 = 57.5, of which 57.5 x 15/115 = 7.5 is VAT and 50 is net.
        assertItem(db.spocitejPolozku(polozka(115, 0.5, 0, 15, 1)), 57.5, 50, 7.5);
        // zero VAT, full discount
        assertItem(db.spocitejPolozku(polozka(50, 3, 0, 0, 1)), 150, 150, 0);
        // A 100 % discount zeroes the line, 3 x (50 - 50) = 0, whatever the 21 % VAT.
        assertItem(db.spocitejPolozku(polozka(50, 3, 100, 21, 0)), 0, 0, 0);
    }

    /**
     * Builds and fully starts the activity the caller last launched, failing if it is of another
     * class; App.idle then runs pending posted work.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        App.idle();
        return controller;
    }

    /** Returns to the invoice as Android does when the screen above it closes. */
    private static void back(ActivityController<Faktura> fc) {
        // The same Faktura instance comes back, so list views the test already holds stay valid.
        fc.restart().resume();
        App.idle();
    }

    /** Picks a row of the VAT / unit picker dialog in front. */
    private static void choose(int position) {
        // The picker is the newest dialog, and both the VAT and the unit picker use this same list
        // id.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) picker.findViewById(R.id.editText_act_produkt_wrapperdph_dph);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        App.idle();
    }

    /**
     * Builds an unsaved item from the five arithmetic inputs; sdani 1 marks cena as including VAT,
     * as the worked cases show.
     */
    private static ObjFakPolozka polozka(double cena, double mnozstvi, int sleva, int dph, int sdani) {
        ObjFakPolozka p = new ObjFakPolozka();
        p.setCena(cena);
        p.setMnozstvi(mnozstvi);
        p.setSleva(sleva);
        p.setDph(dph);
        p.setSdani(sdani);
        return p;
    }

    /**
     * The tolerance of 0.001 absorbs floating error in values such as 156.522.
     */
    private static void assertItem(ObjFakPolozka p, double celkem, double bez, double dph) {
        assertEquals(celkem, p.getCelkem(), 0.001);
        assertEquals(bez, p.getCelkembez(), 0.001);
        assertEquals(dph, p.getCelkemdph(), 0.001);
    }

    private static void assertTotals(ObjFaktura f, double celkem, double bez, double dph) {
        assertEquals(celkem, f.getCelkem(), 0.001);
        assertEquals(bez, f.getCelkembez(), 0.001);
        assertEquals(dph, f.getCelkemdph(), 0.001);
    }
}
