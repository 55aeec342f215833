/*
 * The start: runs the app under Robolectric, the Android host here (README: mvn -B test -Dtest=Start).
 * It does the host's part only: launches LauncherActivity, starts the activities it starts as
 * Android would, prints the texts of the window or dialog in front and writes it as
 * target/start.png.
 */
package eu.melneto.invoicer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import eu.melneto.invoicer.host.AndroidHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes views draw real pixels, which the PNG written at the end depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AndroidHost.prepare(RuntimeEnvironment.getApplication());
        List<Activity> started = new ArrayList<>();
        started.add(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        // Indexed loop because the list grows while it is walked, which a for-each would reject.
        // Each activity's started intents are drained in turn: [Launcher] becomes [Launcher,
        // Main], then Main's starts are read.
        for (int i = 0; i < started.size(); i++) {
            Intent next;
            while ((next = shadowOf(started.get(i)).getNextStartedActivity()) != null) {
                // Only an intent naming a loadable Activity subclass passes; anything else throws
                // and ends the run.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                started.add(Robolectric.buildActivity(type, next).setup().get());
            }
        }
        // Runs what setup queued on the main looper before deciding which window is in front.
        shadowOf(Looper.getMainLooper()).idle();
        View front = null;
        for (Activity activity : started) {
            // The last activity in start order that is not finishing wins; a showing dialog then
            // overrides it.
            if (!activity.isFinishing()) front = activity.getWindow().getDecorView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) front = dialog.getWindow().getDecorView();
        if (front == null) {
            System.out.println("The app has finished.");
            return;
        }
        printTexts(front);
        // A never-laid-out window has width 0, which createBitmap rejects, so it is measured at
        // exactly 480 wide and at most 800 tall, then laid out at that size.
        if (front.getWidth() == 0) {
            front.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            front.layout(0, 0, front.getMeasuredWidth(), front.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(front.getWidth(), front.getHeight(), Bitmap.Config.ARGB_8888);
        front.draw(new Canvas(bitmap));
        // Relative to the working directory, so a target folder must exist there.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Written: target/start.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree; texts print depth first, parents
        // before children, and empty ones are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
