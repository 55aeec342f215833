/*
 * Checks the first-run flow of LauncherActivity. While the flag read by getSysNastaveno is 0, it
 * shows a first dialog and then a second one. Only after both are accepted does it store 1 and
 * move on to MainActivity, and declining either dialog finishes it. With the flag already at 1,
 * the launcher finishes straight into MainActivity.
 */
package eu.melneto.invoicer;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.melneto.invoicer.activity.Meny;
import eu.melneto.invoicer.activity.Validation;
import eu.melneto.invoicer.database.DatabaseEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void firstRunShowsSetupThenLicenceThenMainScreen() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Before any answer, the launcher has already started Validation and shows the first-setup
        // dialog.
        assertEquals(Validation.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        TextView title = App.dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(launcher.getString(R.string.str_prvninastaveni), title.getText().toString());

        App.answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting the first dialog starts Meny, which is read from the application's queue of
        // started activities.
        assertEquals(Meny.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        App.answer(DialogInterface.BUTTON_POSITIVE);
        // Only the second acceptance stores the flag as 1.
        assertEquals(1, new DatabaseEngine(launcher).getSysNastaveno());
        assertNotNull(App.follow(launcher, MainActivity.class));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void decliningFinishesAndAcceptedRunGoesStraightToMainScreen() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(launcher.isFinishing());
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        App.answer(DialogInterface.BUTTON_POSITIVE);
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(launcher.isFinishing());
        // Declining the second dialog leaves the flag at 0.
        assertEquals(0, new DatabaseEngine(launcher).getSysNastaveno());

        new DatabaseEngine(launcher).setSysNastaveno(1);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With the flag set, the launcher finishes during setup without any dialog being answered.
        assertTrue(launcher.isFinishing());
        assertNotNull(App.follow(launcher, MainActivity.class));
    }
}
