/*
 * Checks the settings screen's feedback, folder and lyrics-fix rows. Each test gets a fresh set
 * activity, because JUnit builds a new instance, and so new field initializers, for every test
 * method. The folder test then builds a Music in the same way MusicSearchTest does to show the
 * saved path is picked up.
 */
package com.solnorix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SetTest {
    ActivityController<set> controller = Robolectric.buildActivity(set.class).setup();
    set activity = controller.get();

    // The feedback row opens fg
    @Test
    public void feedbackRowOpensFg() {
        activity.findViewById(R.id.setfg).performClick();
        assertEquals(fg.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // The folder row edits the download folder, which Music's next download goes to
    @Test
    public void folderRowSavesPath() throws Exception {
        activity.findViewById(R.id.xz).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText folder = dialog.findViewById(R.id.dialongeditEditText1);
        assertEquals("sdcard/PMSLLM/Music", folder.getText().toString());
        folder.setText("sdcard/Download/Saved");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before the preference is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sdcard/Download/Saved", activity.sp.getString("path", ""));
        // Music needs the server and q, as in MusicSearchTest's setUp, before it can be built.
        stubs.StubServer.start();
        new q(RuntimeEnvironment.getApplication());
        Music music = Robolectric.buildActivity(Music.class).setup().get();
        assertEquals("sdcard/Download/Saved", music.path);
    }

    // The switch starts and stops the lyrics-fix window and shows whether it runs
    @Test
    public void switchStartsAndStopsErrorService() {
        CheckBox box = activity.findViewById(R.id.setCheckBox3);
        box.performClick();
        assertEquals(error.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        box.performClick();
        assertEquals(error.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Reports error as a running service, so the next resume reads it back and checks the box.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, error.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // Pausing then resuming makes set re-read the running services.
        controller.pause().resume();
        assertTrue(box.isChecked());
    }
}
