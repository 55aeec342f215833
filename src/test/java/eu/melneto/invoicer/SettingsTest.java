/*
 * Walks the settings screens: company details, bank accounts, VAT rates, defaults, payment forms,
 * units and currencies, each opened from a menu or button and entered with App.follow. Edits go
 * through each screen's dialog or fields. Results are checked both in the list rows and in
 * DatabaseEngine, including which row is the default and what a new invoice picks up. newInvoice
 * creates an invoice through the main screen's "new" action to show which account, form, currency
 * or series it takes. Each list screen is also checked to refuse deleting its default row, and for
 * accounts and currencies to refuse one an invoice uses.
 */
package eu.melneto.invoicer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.melneto.invoicer.activity.DPHacka;
import eu.melneto.invoicer.activity.Faktura;
import eu.melneto.invoicer.activity.Firma;
import eu.melneto.invoicer.activity.FormyUhrad;
import eu.melneto.invoicer.activity.Meny;
import eu.melneto.invoicer.activity.MerneJednotky;
import eu.melneto.invoicer.activity.Ucet;
import eu.melneto.invoicer.activity.VychoziHodNastav;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjFaktura;

import static eu.melneto.invoicer.App.delete;
import static eu.melneto.invoicer.App.list;
import static eu.melneto.invoicer.App.set;
import static eu.melneto.invoicer.App.tap;
import static eu.melneto.invoicer.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 to 14: own company, accounts, VAT rates, payment forms, units, currencies, defaults. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Row ids from the payment-form row layout, also used here for the name and default-marker
     * columns of the account, unit and currency lists.
     */
    private static final int NAZEV = R.id.textView_row_formyuhrad_nazev;
    private static final int VYCHOZI = R.id.textView_row_formyuhrad_vychozi;

    @Test
    public void companyIsEditedAndSaved() throws Exception {
        MainActivity main = App.start();
        App.menu(main, R.id.action_main_firma);
        Firma f = App.follow(main, Firma.class);
        // A fresh database holds the company name XXXXXXXX.
        assertEquals("XXXXXXXX", text(f, R.id.editText_act_firma_nazev));
        set(f, R.id.editText_act_firma_nazev, "Melneto s.r.o.");
        set(f, R.id.editText_act_firma_ic, "12345678");
        set(f, R.id.editText_act_firma_ost2, "Zapsáno v OR");
        App.menu(f, R.id.action_uloz);
        // Saving finishes the screen and writes all three fields, accented text included.
        assertTrue(f.isFinishing());
        DatabaseEngine db = new DatabaseEngine(main);
        assertEquals("Melneto s.r.o.", db.getFirma().getNazev());
        assertEquals("12345678", db.getFirma().getIc());
        assertEquals("Zapsáno v OR", db.getFirma().getOst2());
    }

    @Test
    public void accountsNewDefaultTakesNewIdAndDefaultOrUsedOneIsNotDeleted() throws Exception {
        MainActivity main = App.start();
        DatabaseEngine db = new DatabaseEngine(main);
        App.menu(main, R.id.action_main_ucet);
        Ucet u = App.follow(main, Ucet.class);
        ListView list = list(u);
        // A fresh database has one account, marked as default.
        assertEquals(1, list.getCount());
        assertEquals(u.getString(R.string.str_vychozi), text(list, 0, VYCHOZI));

        App.menu(u, R.id.action_new);
        fill(R.id.editText_act_ucet_editdialog_nazev, "Provozní");
        fill(R.id.editText_act_ucet_editdialog_cislou, "123456789/0800");
        ((CompoundButton) App.dialog().findViewById(R.id.switch_act_ucet_editdialog_vychoz)).setChecked(true);
        // Saving a new default moves the marker: the new row gets id 2, row 0 loses the marker,
        // and a new invoice takes account 2.
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getCount());
        assertEquals(2, db.getSysUcet().getId());
        assertEquals("", text(list, 0, VYCHOZI));
        assertEquals(u.getString(R.string.str_vychozi), text(list, 1, VYCHOZI));
        assertEquals(2, db.getFaktura(newInvoice(main)).getUcet());

        tap(list, 0);
        // The edit dialog opens with the default switch off for the non-default row.
        assertFalse(((CompoundButton) App.dialog().findViewById(R.id.switch_act_ucet_editdialog_vychoz)).isChecked());
        fill(R.id.editText_act_ucet_editdialog_nazev, "Hlavní");
        ((CompoundButton) App.dialog().findViewById(R.id.switch_act_ucet_editdialog_vychoz)).setChecked(true);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hlavní", text(list, 0, NAZEV));
        // Making the edited row the default makes id 1 the system account again.
        assertEquals(1, db.getSysUcet().getId());

        // Row 1 (id 2) is refused because the invoice made above uses it; row 0 is refused because
        // it is the default.
        delete(list, 1);
        assertEquals(u.getString(R.string.str_ucetpouzfakturou), ShadowToast.getTextOfLatestToast());
        delete(list, 0);
        assertEquals(u.getString(R.string.str_nelzesmazatvychozi), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());

        // A new account saved without the switch leaves the default at id 1, and since no invoice
        // uses it, it can be deleted.
        App.menu(u, R.id.action_new);
        fill(R.id.editText_act_ucet_editdialog_nazev, "Spořicí");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, db.getSysUcet().getId());
        delete(list, 2);
        assertEquals(2, list.getCount());
    }

    @Test
    public void vatRateOneIsLockedOthersAreAddedEditedDeleted() throws Exception {
        MainActivity main = App.start();
        DatabaseEngine db = new DatabaseEngine(main);
        App.menu(main, R.id.action_main_dphacka);
        DPHacka d = App.follow(main, DPHacka.class);
        ListView list = list(d);
        // At first only one rate exists: 0.
        assertEquals(1, list.getCount());
        assertEquals("0", text(list, 0, R.id.textView_row_dph_velke_sazba));

        Dialog before = App.dialog();
        // Tapping rate row 0 only shows a toast; no edit dialog opens, so the newest dialog is
        // unchanged.
        tap(list, 0);
        assertEquals(d.getString(R.string.str_nelzeeditovat), ShadowToast.getTextOfLatestToast());
        assertSame(before, App.dialog());

        App.menu(d, R.id.action_new);
        fill(R.id.editText_act_dphacka_sazba, "21");
        fill(R.id.editText_act_dphacka_pozn, "základní");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getCount());
        assertEquals("21", text(list, 1, R.id.textView_row_dph_velke_sazba));

        tap(list, 1);
        fill(R.id.editText_act_dphacka_sazba, "12");
        // Only the rate changes, and the untouched note stays "základní".
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, db.getDPH(2).getSazba());
        assertEquals("základní", db.getDPH(2).getPozn());

        // The first rate cannot be deleted, while the 12 % rate can.
        delete(list, 0);
        assertEquals(d.getString(R.string.str_nelzesmazatvychozi), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
        delete(list, 1);
        assertEquals(1, list.getCount());
    }

    @Test
    public void defaultsGiveNewInvoiceItsSymbolsAndSeries() throws Exception {
        MainActivity main = App.start();
        App.menu(main, R.id.action_main_vychozihod);
        VychoziHodNastav v = App.follow(main, VychoziHodNastav.class);
        // The default series is INV.
        assertEquals("INV", text(v, R.id.editText_act_vychozihod_nastaveni_rada));
        set(v, R.id.editText_act_vychozihod_nastaveni_varsym, "2024");
        set(v, R.id.editText_act_vychozihod_nastaveni_specsym, "77");
        set(v, R.id.editText_act_vychozihod_nastaveni_konstsym, "0308");
        set(v, R.id.editText_act_vychozihod_nastaveni_rada, "FV");
        App.menu(v, R.id.action_uloz);
        assertTrue(v.isFinishing());

        // A new invoice takes the saved series and symbols and starts at number 1.
        ObjFaktura f = new DatabaseEngine(main).getFaktura(newInvoice(main));
        assertEquals("FV", f.getRada());
        assertEquals(1, (int) f.getCislo());
        assertEquals("2024", f.getVarsymbol());
        assertEquals("77", f.getSpecsymbol());
        assertEquals("0308", f.getKonst());
        App.menu(main, R.id.action_main_faktury);
        // The list shows the series followed by the number padded to six digits: FV000001.
        assertEquals("FV000001", text(list(main), 0, R.id.textView_row_faktury_cislo));
    }

    @Test
    public void paymentFormsAndUnitsFromDefaultsScreenWithDefaultNotDeleted() throws Exception {
        MainActivity main = App.start();
        DatabaseEngine db = new DatabaseEngine(main);
        App.menu(main, R.id.action_main_vychozihod);
        VychoziHodNastav v = App.follow(main, VychoziHodNastav.class);

        // The payment-forms screen opens from a button on the defaults screen.
        v.findViewById(R.id.button_act_vychozihod_nastaveni_forma).performClick();
        FormyUhrad f = App.follow(v, FormyUhrad.class);
        ListView list = list(f);
        // Two forms exist at first, with row 0 as the default.
        assertEquals(2, list.getCount());
        assertEquals(f.getString(R.string.str_vychozi), text(list, 0, VYCHOZI));
        App.menu(f, R.id.action_new);
        fill(R.id.editText_act_formyuhrad_editdialog_nazev, "Převodem");
        ((CompoundButton) App.dialog().findViewById(R.id.switch_act_formyuhrad_editdialog_vychozi)).setChecked(true);
        // The new default appears as row 2, row 0 loses the marker, and new invoices take its
        // name.
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, list.getCount());
        assertEquals(f.getString(R.string.str_vychozi), text(list, 2, VYCHOZI));
        assertEquals("", text(list, 0, VYCHOZI));
        assertEquals("Převodem", db.getFaktura(newInvoice(main)).getForma());
        tap(list, 1);
        fill(R.id.editText_act_formyuhrad_editdialog_pozn, "terminál");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        // Row 1 is the form with id 2.
        assertEquals("terminál", db.getFormaUhrady(2).getPozn());
        // Row 2 is now the default, so it is refused, while row 0 can be deleted.
        delete(list, 2);
        assertEquals(f.getString(R.string.str_nelzesmazatvychozi), ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getCount());
        delete(list, 0);
        assertEquals(2, list.getCount());

        v.findViewById(R.id.button_act_vychozihod_nastaveni_mernejednotky).performClick();
        MerneJednotky m = App.follow(v, MerneJednotky.class);
        list = list(m);
        // Four units exist, with ks as the default.
        assertEquals(4, list.getCount());
        String[] units = {"ks", "kg", "h", "min"};
        for (int i = 0; i < 4; i++)
            assertEquals(units[i], text(list, i, NAZEV));
        assertEquals(m.getString(R.string.str_vychozi), text(list, 0, VYCHOZI));
        // The cursor behind the list is kept so it can be checked as closed once the list reloads
        // after the save.
        Cursor loaded = ((CursorAdapter) list.getAdapter()).getCursor();
        App.menu(m, R.id.action_new);
        // The unit dialog uses the same name and switch ids as the payment-form dialog.
        fill(R.id.editText_act_formyuhrad_editdialog_nazev, "m");
        ((CompoundButton) App.dialog().findViewById(R.id.switch_act_formyuhrad_editdialog_vychozi)).setChecked(true);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        // the reload closes the cursor it replaces
        assertTrue(loaded.isClosed());
        assertEquals("m", db.getSysMerna().getNazev());
        assertEquals(m.getString(R.string.str_vychozi), text(list, 4, VYCHOZI));
        tap(list, 1);
        fill(R.id.editText_act_formyuhrad_editdialog_nazev, "kilo");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("kilo", text(list, 1, NAZEV));
        // The new default m at row 4 is refused, while row 1 (kilo) can be deleted.
        delete(list, 4);
        assertEquals(m.getString(R.string.str_nelzesmazatvychozi), ShadowToast.getTextOfLatestToast());
        assertEquals(5, list.getCount());
        delete(list, 1);
        assertEquals(4, list.getCount());

        // Saving the defaults screen afterwards keeps the new default form and unit.
        App.menu(v, R.id.action_uloz);
        assertEquals("Převodem", db.getFaktura(newInvoice(main)).getForma());
        assertEquals("m", db.getSysMerna().getNazev());
    }

    @Test
    public void currenciesDefaultShownOnInvoiceAndDefaultOrUsedOneNotDeleted() throws Exception {
        MainActivity main = App.start();
        DatabaseEngine db = new DatabaseEngine(main);
        App.menu(main, R.id.action_main_meny);
        Meny m = App.follow(main, Meny.class);
        ListView list = list(m);
        // Four currencies exist, with USD first and as the default.
        assertEquals(4, list.getCount());
        assertEquals("USD", text(list, 0, NAZEV));
        assertEquals(m.getString(R.string.str_vychozi), text(list, 0, VYCHOZI));

        tap(list, 1);
        assertEquals("EUR", ((EditText) App.dialog().findViewById(R.id.editText_act_meny_editdialog_mena)).getText().toString());
        // The rate uses a dot as the decimal mark.
        fill(R.id.editText_act_meny_editdialog_kurz, "25.5");
        ((CompoundButton) App.dialog().findViewById(R.id.switch_act_meny_editdialog_vychozi)).setChecked(true);
        // EUR (id 2) becomes the system currency with rate 25.5, and USD loses the marker.
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, db.getSysMena().getId());
        assertEquals(25.5, db.getMena(2).getKurz(), 1e-9);
        assertEquals(m.getString(R.string.str_vychozi), text(list, 1, VYCHOZI));
        assertEquals("", text(list, 0, VYCHOZI));

        App.menu(m, R.id.action_new);
        fill(R.id.editText_act_meny_editdialog_mena, "CHF");
        fill(R.id.editText_act_meny_editdialog_symbol, "Fr");
        // The unparsable rate "abc" still saves, stored as 0.0, and the new currency does not take
        // the default.
        fill(R.id.editText_act_meny_editdialog_kurz, "abc");
        fill(R.id.editText_act_meny_editdialog_mnozstvi, "10");
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, list.getCount());
        assertEquals(0.0, db.getMena(5).getKurz(), 0);
        assertEquals(10, db.getMena(5).getMnozstvi());
        assertEquals(2, db.getSysMena().getId());

        long idf = newInvoice(main);
        App.menu(main, R.id.action_main_faktury);
        // The new invoice's total is 0 with two decimals in the default locale, followed by the
        // default currency's sign €.
        assertEquals(String.format("%.2f", 0.0) + "€", text(list(main), 0, R.id.textView_row_faktury_celkem));

        // The invoice is put in the first foreign currency (USD) through its currency dialog.
        Faktura fa = App.follow(main, Faktura.class);
        // Checking the switch in the currency dialog puts the invoice in a foreign currency, so
        // cizimena becomes 1.
        App.menu(fa, R.id.action_faktura_money);
        ((CompoundButton) App.dialog().findViewById(R.id.switch_act_faktura_hlavni_dialogmena_check)).setChecked(true);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, db.getFaktura(idf).getCizimena());

        // USD is refused because the invoice uses it and EUR because it is the default; row 2 can
        // be deleted, which moves CZK up to row 2.
        delete(list, 0);
        assertEquals(m.getString(R.string.str_nelzensmazatmenujepouzita), ShadowToast.getTextOfLatestToast());
        delete(list, 1);
        assertEquals(m.getString(R.string.str_nelzesmazatvychozimenu), ShadowToast.getTextOfLatestToast());
        assertEquals(5, list.getCount());
        delete(list, 2);
        assertEquals(4, list.getCount());
        assertEquals("CZK", text(list, 2, NAZEV));
    }

    /** "New" in the invoice list; returns the new invoice's id (its editor is left unstarted). */
    private static long newInvoice(MainActivity main) {
        App.menu(main, R.id.action_new);
        // peek leaves the intent queued, so a later App.follow can still open this invoice.
        Intent next = shadowOf(main).peekNextStartedActivity();
        return next.getLongExtra(Faktura.IDfaktury, -1);
    }

    /**
     * Types into a field of the newest dialog.
     */
    private static void fill(int id, String text) {
        ((EditText) App.dialog().findViewById(id)).setText(text);
    }
}
