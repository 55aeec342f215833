/*
 * Drives the app through Robolectric as a user would: start boots to the main screen, follow
 * builds the activity another one started, and the rest press menu items, dialog buttons and list
 * rows. Most actions end with idle, so main-looper work has run before a test asserts.
 */
package eu.melneto.invoicer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.host.AndroidHost;
import eu.melneto.invoicer.object.ObjProdukt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a user does: from LauncherActivity, following the activities it starts. */
public final class App {
    private App() {
    }

    /** A first run: both first-setup dialogs accepted, then the main screen. */
    public static MainActivity start() throws Exception {
        AndroidHost.prepare(RuntimeEnvironment.getApplication());
        // Runs each AsyncTask's background work at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // On a fresh database the value is 0 and two setup dialogs appear one after the other,
        // each accepted with its positive button.
        if (new DatabaseEngine(launcher).getSysNastaveno() == 0) {
            answer(DialogInterface.BUTTON_POSITIVE);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        return follow(launcher, MainActivity.class);
    }

    /** Starts the next activity that {@code from} started, as Android would, checking its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next;
        // Pops started intents until one names type; those for other classes are discarded, and an
        // empty queue fails the test with the expected class name.
        do {
            next = shadowOf(from).getNextStartedActivity();
            assertNotNull("nothing started " + type.getSimpleName(), next);
        } while (!next.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog in front, framework or support AlertDialog. */
    public static void answer(int which) {
        // The framework and support AlertDialog are unrelated classes with their own getButton,
        // hence the instanceof; a dialog of neither kind throws ClassCastException.
        Dialog d = dialog();
        if (d instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) d).getButton(which).performClick();
        else
            ((AlertDialog) d).getButton(which).performClick();
        idle();
    }

    public static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.frag_listView_listview);
    }

    public static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(ListView list, int pos, int id) {
        // Builds a fresh row from the adapter with no recycled view, so it reads the adapter's
        // data even for rows off screen.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    public static void tap(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        idle();
    }

    /** Long press on a row, "Delete" in its context menu, then yes. */
    public static void delete(ListView list, int pos) {
        list.setSelection(pos);
        idle();
        // getChildAt counts only rows on screen, so the index is shifted: pos 5 with first visible
        // 3 is child 2.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertTrue(list.showContextMenuForChild(row));
        // Item 0 of the context menu is taken to be Delete; the positive answer then confirms the
        // prompt that follows.
        shadowOf((android.app.AlertDialog) dialog()).clickOnItem(0);
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * id, pozn and extID keep their defaults, and mj is always "ks".
     */
    public static ObjProdukt produkt(String kod, String carkod, String nazev, double cena, int dph) {
        ObjProdukt p = new ObjProdukt();
        p.setKod(kod);
        p.setCarkod(carkod);
        p.setNazev(nazev);
        p.setCena(cena);
        p.setMj("ks");
        p.setDph(dph);
        return p;
    }
}
