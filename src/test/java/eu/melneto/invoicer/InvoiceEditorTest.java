/*
 * Each test builds a fresh invoice with otevri. That helper starts the app, creates an invoice
 * from the menu, gives it one item with the given totals, recalculates it and follows into the
 * Faktura editor. The fields main, db and id hold that run's activity, database handle and invoice
 * id for both the test and the helpers. The tests then work the header tab, the detail and
 * customer editors and the currency dialog, and read the stored ObjFaktura back after each action.
 */
package eu.melneto.invoicer;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.melneto.invoicer.activity.Faktura;
import eu.melneto.invoicer.activity.FakturaDetail;
import eu.melneto.invoicer.activity.KontaktFaktura;
import eu.melneto.invoicer.activity.KontaktPick;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjFakPolozka;
import eu.melneto.invoicer.object.ObjFaktura;
import eu.melneto.invoicer.object.ObjKontakt;
import eu.melneto.invoicer.object.ObjMena;
import eu.melneto.invoicer.object.ObjUcet;

import static eu.melneto.invoicer.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 4: the invoice editor Faktura, its header tab and the editors it opens. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceEditorTest {
    /**
     * These three fields are set only by otevri, so every test must call it before using db or id.
     */
    private MainActivity main;
    private DatabaseEngine db;
    private long id;

    @Test
    public void headerShowsTotalsStoresPaidAndDetailSavesCheckedFields() throws Exception {
        Faktura faktura = otevri(1210.0, 1000.0, 210.0);
        ObjUcet banka = new ObjUcet();
        banka.setNazev("Banka");
        long ucet = db.addUcet(banka);
        assertEquals("INV000001", text(faktura, R.id.frag_fak_hlav_fak_fakc));
        assertEquals(String.format("%.2f $", 1210.0), text(faktura, R.id.frag_fak_hlav_fak_celkem));
        assertEquals(String.format("%.2f $", 1000.0), text(faktura, R.id.frag_fak_hlav_fak_celkembez));
        assertEquals(String.format("%.2f $", 210.0), text(faktura, R.id.frag_fak_hlav_fak_celkemdph));
        Switch placeno = (Switch) faktura.findViewById(R.id.frag_fak_hlav_fak_zaplaceno);
        // The paid switch writes to the database as soon as it changes; no save action is needed.
        placeno.setChecked(true);
        assertEquals(1, db.getFaktura(id).getPlaceno());
        placeno.setChecked(false);
        assertEquals(0, db.getFaktura(id).getPlaceno());

        faktura.findViewById(R.id.frag_fak_hlav_fak_odberatel).performClick();
        // The customer row opens KontaktFaktura and passes this invoice's id as the extra.
        assertEquals(id, App.follow(faktura, KontaktFaktura.class).getIntent().getLongExtra(KontaktFaktura.IDfaktury, -1));
        // Tapping the due-date row opens the FakturaDetail editor.
        faktura.findViewById(R.id.frag_fak_hlav_fak_datsplat).performClick();
        FakturaDetail detail = App.follow(faktura, FakturaDetail.class);
        EditText cislo = (EditText) detail.findViewById(R.id.editText_act_fak_detail_cislo);
        EditText rada = (EditText) detail.findViewById(R.id.editText_act_fak_detail_rada);
        assertEquals("1", cislo.getText().toString());

        // Both a value with a letter and a very large number are refused with the same number
        // error.
        for (String spatne : new String[]{"12a", "3000000000"}) {
            cislo.setText(spatne);
            App.menu(detail, R.id.action_uloz);
            assertEquals(detail.getString(R.string.str_zadejtecislomensi999mil), cislo.getError().toString());
        }
        // A series of only a space is refused like an empty one; the screen stays open and the
        // stored series and number keep their old values.
        rada.setText(" ");
        App.menu(detail, R.id.action_uloz);
        assertEquals(detail.getString(R.string.str_nesmibytprazdne), rada.getError().toString());
        assertFalse(detail.isFinishing());
        assertEquals("INV1", db.getFaktura(id).getRada() + db.getFaktura(id).getCislo());

        rada.setText("FA");
        cislo.setText("42");
        // The picker month is zero-based, so month argument 2 is stored as 3 in the unpadded
        // year/month/day string checked below.
        datum(detail, R.id.edittext_act_fak_detail_datum, 2024, 2, 5);
        datum(detail, R.id.edittext_act_fak_detail_plneni, 2024, 2, 4);
        datum(detail, R.id.edittext_act_fak_detail_splatnost, 2024, 2, 19);
        ((EditText) detail.findViewById(R.id.editText_act_fak_detail_varsym)).setText("2024042");
        ((EditText) detail.findViewById(R.id.editText_act_fak_detail_konstsym)).setText("0308");
        ((EditText) detail.findViewById(R.id.editText_act_fak_detail_specsym)).setText("9");
        ((EditText) detail.findViewById(R.id.editText_act_fak_detail_text)).setText("Fakturujeme");
        ((EditText) detail.findViewById(R.id.editText_act_fak_detail_pozn)).setText("Díky");
        Spinner ucty = (Spinner) detail.findViewById(R.id.spinner_act_fak_detail_ucet);
        // The spinner shows two entries with a single account added; position 1 selects that
        // account, as the stored ucet id confirms.
        assertEquals(2, ucty.getCount());
        ucty.setSelection(1);
        detail.findViewById(R.id.edittext_act_fak_detail_forma).performClick();
        ListView formy = (ListView) App.dialog().findViewById(R.id.listview_item_listview);
        // The payment-form list is a dialog; position 1 stores the card-payment string.
        formy.performItemClick(null, 1, formy.getItemIdAtPosition(1));
        App.menu(detail, R.id.action_uloz);

        assertTrue(detail.isFinishing());
        ObjFaktura f = db.getFaktura(id);
        // The stored fields are joined with pipes so that one assertion checks them all.
        assertEquals("FA42|2024/3/5|2024/3/4|2024/3/19|2024042|0308|9|" + ucet + "|"
                        + detail.getString(R.string.str_platbakartou) + "|Fakturujeme|Díky",
                f.getRada() + f.getCislo() + "|" + f.getDatum() + "|" + f.getPlneni() + "|" + f.getSplatnost()
                        + "|" + f.getVarsymbol() + "|" + f.getKonst() + "|" + f.getSpecsymbol() + "|" + f.getUcet()
                        + "|" + f.getForma() + "|" + f.getText() + "|" + f.getPozn());
    }

    @Test
    public void customerIsEditedWithNameRequiredOrPickedFromContacts() throws Exception {
        Faktura faktura = otevri(0.0, 0.0, 0.0);
        faktura.findViewById(R.id.frag_fak_hlav_fak_odberatel).performClick();
        KontaktFaktura kontakt = App.follow(faktura, KontaktFaktura.class);
        EditText nazev = (EditText) kontakt.findViewById(R.id.editText_act_konfak_nazev);
        ((EditText) kontakt.findViewById(R.id.editText_act_konfak_mesto)).setText("Brno");
        nazev.setText("  ");
        App.menu(kontakt, R.id.action_uloz);
        assertEquals(kontakt.getString(R.string.str_nesmibytprazdne), nazev.getError().toString());
        assertFalse(kontakt.isFinishing());
        assertEquals("", db.getFaktura(id).getKmesto());
        nazev.setText("Novák");
        App.menu(kontakt, R.id.action_uloz);
        assertTrue(kontakt.isFinishing());
        assertEquals("Novák, Brno", db.getFaktura(id).getKnazev() + ", " + db.getFaktura(id).getKmesto());
        ObjFaktura upravena = db.getFaktura(id);
        // The e-mail is set through aktFaktura directly rather than through the editor, checking
        // that this column round-trips.
        upravena.setKemail("novak@example.cz");
        db.aktFaktura(upravena);
        assertEquals("novak@example.cz", db.getFaktura(id).getKemail());

        kontakt("Zeta", "Dlouhá 1", "Praha");
        kontakt("Alfa", "Krátká 2", "Ostrava");
        long zeta = 1, alfa = 2; // ids in the empty table
        App.menu(faktura, R.id.action_faktura_kontakty);
        KontaktPick pick = App.follow(faktura, KontaktPick.class);
        ListView list = App.list(pick);
        // The pick list is ordered by name, so Alfa comes first although it was added second.
        assertEquals(alfa, list.getItemIdAtPosition(0));
        assertEquals(zeta, list.getItemIdAtPosition(1));
        // Picking a contact copies its id, name, street and city into the invoice and closes the
        // pick screen.
        list.performItemClick(null, 0, alfa);
        assertTrue(pick.isFinishing());
        ObjFaktura f = db.getFaktura(id);
        assertEquals(alfa + "|Alfa|Krátká 2|Ostrava", f.getKid() + "|" + f.getKnazev() + "|" + f.getKulice() + "|" + f.getKmesto());
    }

    @Test
    public void foreignCurrencyDialogStoresRateAndComputesForeignTotal() throws Exception {
        Faktura faktura = otevri(2500.0, 2066.12, 433.88);
        // Currency id 4 gets its quantity set to 100 before the dialog opens, and that value is
        // stored as ciziprepocet.
        ObjMena czk = db.getMena(4);
        czk.setMnozstvi(100);
        db.aktMena(czk);
        App.menu(faktura, R.id.action_faktura_money);
        View dialog = App.dialog().getWindow().getDecorView();
        Spinner meny = (Spinner) dialog.findViewById(R.id.spinner_act_faktura_hlavni_dialogmena_mena);
        assertEquals(3, meny.getCount()); // all but the default USD
        // Spinner position 2 corresponds to currency id 4.
        meny.setSelection(2);
        App.idle();
        assertEquals(4, meny.getSelectedItemId());
        ((EditText) dialog.findViewById(R.id.editText_act_faktura_hlavni_dialogmena_kurz)).setText("2500");
        ((Switch) dialog.findViewById(R.id.switch_act_faktura_hlavni_dialogmena_check)).setChecked(true);
        App.answer(DialogInterface.BUTTON_POSITIVE);

        ObjFaktura f = db.getFaktura(id);
        assertEquals(1, f.getIscizimena());
        assertEquals(4, f.getCizimena());
        assertEquals(100, f.getCiziprepocet());
        // With a total of 2500, a rate of 2500 and a quantity of 100: 2500 / (2500 / 100) = 100.
        assertEquals(100.0, f.getCizicelkem(), 1e-9); // celkem / (kurz / ciziprepocet)
        // Once the dialog is confirmed, the header shows the foreign total and its row becomes
        // visible.
        assertEquals(String.format("%.2f Kč", 100.0), text(faktura, R.id.frag_fak_hlav_fak_cizi_mena));
        assertEquals(View.VISIBLE, faktura.findViewById(R.id.frag_fak_hlav_fak_tablerowcizicelkem).getVisibility());
    }

    /** Starts the app, makes a new invoice from the list with one item of these totals, opens it. */
    private Faktura otevri(double celkem, double bez, double dph) throws Exception {
        main = App.start();
        db = new DatabaseEngine(main);
        App.menu(main, R.id.action_new);
        // The new invoice's id is read from the system record after the menu action creates it.
        id = db.getSysFakid();
        ObjFakPolozka p = new ObjFakPolozka();
        p.setReff(id);
        p.setCelkem(celkem);
        p.setCelkembez(bez);
        p.setCelkemdph(dph);
        db.addPolozka(p);
        // Recalculation fills the invoice totals from the item, which the header tab then shows.
        db.vypoctiFakturu(id);
        return App.follow(main, Faktura.class);
    }

    /**
     * Inserts a contact straight into the database; ids follow insertion order in an empty table.
     */
    private void kontakt(String nazev, String ulice, String mesto) {
        ObjKontakt k = new ObjKontakt();
        k.setNazev(nazev);
        k.setUlice(ulice);
        k.setMesto(mesto);
        db.addKontakt(k);
    }

    /** Taps a date field and sets the picker (month zero-based, as the picker reports it). */
    private static void datum(FakturaDetail detail, int pole, int rok, int mesic, int den) {
        detail.findViewById(pole).performClick();
        DatePickerDialog picker = (DatePickerDialog) App.dialog();
        picker.updateDate(rok, mesic, den);
        // Only the positive button writes the chosen date into the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }
}
