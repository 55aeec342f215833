/*
 * Renders a seeded invoice's preview, print and mail output under Robolectric's native graphics,
 * so bitmaps and PDF pages hold real pixels that can be counted. openInvoice writes an invoice
 * with a customer and a chosen number of items straight to the database, then opens it through the
 * main list. previewTab reaches the preview image, and swipe turns its pages with a vertical
 * touch. inkOf and inkOfPdfPage measure the share of non-white pixels to prove that something was
 * drawn, on the preview bitmap and on the PDF's embedded page image.
 */
package eu.melneto.invoicer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import eu.melneto.invoicer.activity.Faktura;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjFaktura;
import eu.melneto.invoicer.object.ObjKontakt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: an invoice's output: preview tab, print to PDF, mail with the PDF attached. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutputTest {

    @Test
    public void previewPrintAndMailShowTheInvoice() throws Exception {
        // Two items: the first product with quantity 1 and the second with quantity 2.
        Faktura faktura = openInvoice(2);
        ImageView preview = previewTab(faktura);
        assertTrue(inkOf(((BitmapDrawable) preview.getDrawable()).getBitmap()) > 0.01);

        App.menu(faktura, R.id.action_faktura_print);
        // Print writes the invoice PDF under Invoicer/ and a copy under Print/, and the two must
        // be byte-identical.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Invoicer/" + faktura.getString(R.string.str_faktura) + ".pdf");
        File printed = new File(Environment.getExternalStorageDirectory(), "Print/" + faktura.getString(R.string.app_name) + " Document.pdf");
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        assertArrayEquals(bytes, Files.readAllBytes(printed.toPath()));
        // ISO-8859-1 maps each byte to one char, so the PDF structure can be searched as text
        // without losing bytes.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // Exactly one page object is listed in the page tree.
        assertTrue(text.contains("/Type /Pages /Kids [3 0 R ] /Count 1 "));
        assertTrue(inkOfPdfPage(bytes) > 0.01);

        // The file is deleted so that mailing must write it again, which its length check below
        // confirms.
        pdf.delete();
        App.menu(faktura, R.id.action_faktura_mail);
        Intent chooser = shadowOf(faktura).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(pdf.length() > 0);
        // The subject is "Faktura_" plus series INV and the number 1 padded to six digits.
        assertEquals("Faktura_INV000001", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"novak@example.cz"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Read-only storage makes the PDF write fail, so mail must start nothing and a toast names
        // the path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Clearing the queue makes the null check below see only what this attempt started.
        shadowOf(faktura).clearNextStartedActivities();
        App.menu(faktura, R.id.action_faktura_mail); // the PDF cannot be written: no older file goes out
        assertNull(shadowOf(faktura).getNextStartedActivity());
        assertEquals(faktura.getString(R.string.str_nelzeulozitsoubor) + " " + pdf.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longInvoiceBreaksIntoPagesCountedAlike() throws Exception {
        // 30 items fill page 1, 46 more go past the summary's cutoff on page 2: the summary gets page 3
        Faktura faktura = openInvoice(76);
        ImageView preview = previewTab(faktura);
        Bitmap first = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // Dragging up from y 1200 to y 200 turns to the next page, and page 2 is a white-backed
        // bitmap.
        swipe(preview, 1200, 200);
        assertEquals(Color.WHITE, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));
        swipe(preview, 1200, 200);
        Bitmap third = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // Page 3 is a different bitmap from page 1 and still carries some ink.
        assertNotSame(first, third);
        assertEquals(Color.WHITE, third.getPixel(0, 0));
        assertTrue(inkOf(third) > 0.001);
        // A further swipe on the last page keeps page 3.
        swipe(preview, 1200, 200);
        assertEquals(third, ((BitmapDrawable) preview.getDrawable()).getBitmap());
        // Two downward swipes lead back to page 1's bitmap.
        swipe(preview, 200, 1200);
        swipe(preview, 200, 1200);
        assertEquals(first, ((BitmapDrawable) preview.getDrawable()).getBitmap());

        App.menu(faktura, R.id.action_faktura_print);
        long idf = faktura.getIntent().getLongExtra(Faktura.IDfaktury, -1);
        // The database's page count agrees with the preview's three pages and with the printed
        // PDF's page tree.
        assertEquals(3, new DatabaseEngine(faktura).countFakturaPages(idf));
        File printed = new File(Environment.getExternalStorageDirectory(), "Print/" + faktura.getString(R.string.app_name) + " Document.pdf");
        String text = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("/Count 3 "));
    }

    /** An invoice with a customer and {@code count} items, opened by a tap in the main screen's list. */
    private static Faktura openInvoice(int count) throws Exception {
        DatabaseEngine db = new DatabaseEngine(RuntimeEnvironment.getApplication());
        long idf = db.addFaktura(new ObjFaktura(db.getSystem(), db.getSysForma()));
        db.setSysFakid(idf);
        ObjKontakt kontakt = new ObjKontakt();
        kontakt.setNazev("Novak s.r.o.");
        kontakt.setEmail("novak@example.cz");
        db.addKontaktPick(idf, kontakt);
        db.addProdukt(App.produkt("S1", "", "Sroub M8", 12.5, 21));
        db.addProdukt(App.produkt("K2", "", "Konzultace", 800, 21));
        // The first argument alternates 1, 2, 1, ... and the quantity grows 1.0, 2.0, ...; the
        // discount is always 0.
        for (int i = 0; i < count; i++) db.addPolozkaPick(1 + i % 2, idf, 1.0 + i, 0);
        // vypoctiFakturu runs once after all items are added, before the main screen reads the
        // invoice.
        db.vypoctiFakturu(idf);

        MainActivity main = App.start();
        ListView list = App.list(main);
        // The tap starts the invoice editor, and App.follow builds the Faktura it started.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        return App.follow(main, Faktura.class);
    }

    /** Swipes to the preview tab as a user does, through the items tab. */
    private static ImageView previewTab(Faktura faktura) {
        ViewPager pager = (ViewPager) faktura.findViewById(R.id.activity_faktura_pager);
        // Page 1 is set and idled before page 2, so the items tab is created first, as when a user
        // swipes.
        pager.setCurrentItem(1);
        App.idle();
        pager.setCurrentItem(2);
        App.idle();
        return (ImageView) faktura.findViewById(R.id.activity_draw_pdfView);
    }

    private static void swipe(ImageView view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // A down at fromY and an up 100 ms later at toY, both at x 100, form the swipe; going from
        // 1200 to 200 drags upward.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Share of the page's pixels that are not white. */
    private static double inkOf(Bitmap page) {
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        int ink = 0;
        // Fully transparent pixels and pure white RGB, whatever its alpha, are not counted as ink.
        for (int p : pixels) if (Color.alpha(p) != 0 && (p & 0xFFFFFF) != 0xFFFFFF) ink++;
        return ink / (double) pixels.length;
    }

    /** Share of non-white pixels of the PDF's one page image (an RGB, Flate-coded XObject). */
    private static double inkOfPdfPage(byte[] pdf) throws Exception {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        // Finds the first image XObject's width, height and stream length; the lazy .*? stops at
        // the first /Length after the size.
        Matcher m = Pattern.compile("/Subtype /Image /Width (\\d+) /Height (\\d+) .*?/Length (\\d+) >>\nstream\n").matcher(text);
        assertTrue(m.find());
        int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2));
        Inflater inflater = new Inflater();
        // The compressed stream starts right after "stream\n" and runs for the declared length.
        inflater.setInput(Arrays.copyOfRange(pdf, m.end(), m.end() + Integer.parseInt(m.group(3))));
        byte[] rgb = new byte[w * h * 3];
        // The inflated data must be exactly w x h x 3 bytes, one RGB triple per pixel.
        assertEquals(rgb.length, inflater.inflate(rgb));
        int ink = 0;
        // ANDing the three channel bytes gives 0xFF only when all three are 0xFF, so any non-white
        // pixel counts.
        for (int i = 0; i < rgb.length; i += 3) if ((rgb[i] & rgb[i + 1] & rgb[i + 2] & 0xFF) != 0xFF) ink++;
        return ink / (double) (w * h);
    }
}
