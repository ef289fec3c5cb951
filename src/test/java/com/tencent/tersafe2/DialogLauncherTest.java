/*
 * Tests the security helper's notice dialogs on a MainActivity under Robolectric.
 * DialogLauncher.show puts a notice on the resumed activity with "确定" on its confirm button, and
 * shows nothing while no activity is resumed. With exit set, the confirm label carries a seconds
 * countdown. DialogController.show with a message of the form text:package shows the text and, on
 * confirm, starts the system uninstall screen for that package.
 */
package com.tencent.tersafe2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tencent.tmgp.bnsm.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogLauncherTest {

    /**
     * Text of the positive button.
     */
    private static String confirmText(AlertDialog dialog) {
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    @Test
    public void noticeShowsOnTheActivityInFront() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        DialogLauncher.show("notice text", false);
        // show posts its work to the main looper; idle runs it so the dialog exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("notice text", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", confirmText(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());

        // reset clears the remembered dialog, so the null check below only sees a dialog shown
        // after the pause.
        ShadowAlertDialog.reset();
        // After the pause no activity is in front, and show then displays nothing.
        main.pause();
        DialogLauncher.show("notice text", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exitingNoticeCountsItsConfirmButtonDown() {
        Robolectric.buildActivity(MainActivity.class).setup();

        DialogLauncher.show("notice text", true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With exit true the label starts at 10 seconds; three seconds of idle time bring it to 7,
        // one second per tick.
        assertEquals("确定(10)", confirmText(dialog));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("确定(7)", confirmText(dialog));
    }

    @Test
    public void uninstallFormOpensTheUninstallScreenForTheNamedPackage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        byte[] uninstallLabel = {-27, -115, -72, -24, -67, -67};

        // The message bytes carry the shown text before the colon and the package name after it;
        // the other arguments are left null, false or 0.
        new DialogController().show(null, "Remove it:com.example.bad".getBytes("utf-8"), uninstallLabel, null,
                false, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove it", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        // ACTION_DELETE with a package: URI is the platform's request to uninstall that package.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());
    }
}
