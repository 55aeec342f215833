package eu.melneto.invoicer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.host.AndroidHost;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as a user does: from LauncherActivity, following the activities it starts. */
public final class App {
    private App() {
    }

    /** A first run: both first-setup dialogs accepted, then the main screen. */
    public static MainActivity start() throws Exception {
        AndroidHost.prepare(RuntimeEnvironment.getApplication());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        if (new DatabaseEngine(launcher).getSysNastaveno() == 0) {
            answer(DialogInterface.BUTTON_POSITIVE);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        return follow(launcher, MainActivity.class);
    }

    /** Starts the next activity that {@code from} started, as Android would, checking its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next;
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

    /** Presses a button of the dialog in front. */
    public static void answer(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    public static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }
}
