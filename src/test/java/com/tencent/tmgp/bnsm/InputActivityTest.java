/*
 * Tests InputActivity, which LaunchInputActivity starts from MainActivity with a numeric type code
 * and initial text. It shows a dialog holding an EditText with the soft keyboard up. It reports
 * the first text, each accepted change and the final done or cancel as UnityPlayer log lines. Type
 * 1 filters characters. The activity finishes on done, on back, or when the screen is left and
 * entered again.
 */
package com.tencent.tmgp.bnsm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

    private MainActivity main;
    private ActivityController<InputActivity> inputController;
    private InputActivity input;
    private Dialog dialog;

    @Before
    public void setUp() {
        // The set-up MainActivity is where launch looks for the started intent; clearing the log
        // drops its start-up lines.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
    }

    private EditText launch(String type, String initText) {
        InputActivity.LaunchInputActivity(type, initText);
        // Under Robolectric LaunchInputActivity only records a started intent; building
        // InputActivity from that intent actually runs it.
        inputController = Robolectric.buildActivity(InputActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        input = inputController.get();
        // Runs main-thread work due within the first 100 ms, after which the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The EditText is the first child of the first child of the dialog's content view.
        return (EditText) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static List<String> unity() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void asciiCapableKeepsLettersAndDigitsAndDoneSendsText() {
        EditText edit = launch("1", "ab");
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(main.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        // Type 1 gives a visible-password text field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType());
        edit.append("c1");
        // An append is refused whole when any character isn't an ASCII letter or digit: "d-e" and
        // "fé" leave "abc1", not "abc1de" or "abc1f".
        edit.append("d-e");
        edit.append("f\u00e9");
        assertEquals("abc1", edit.getText().toString());
        // Deleting index 3 up to 4 removes the "1", which reports OnChangedText(abc).
        edit.getText().delete(3, 4);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The log order is the initial text, each accepted change, then done with the final text.
        assertEquals(asList("BscPlugin.PluginManager.OnChangedText(ab)", "BscPlugin.PluginManager.OnChangedText(abc1)",
                "BscPlugin.PluginManager.OnChangedText(abc)", "BscPlugin.PluginManager.OnInputDone(abc)"), unity());
        assertTrue(input.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void enterSendsDoneAndBackCancels() {
        EditText edit = launch("4", "");
        // Type 4 gives a number field.
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
        // SetInputText replaces the text and reports it as a change, as OnChangedText(42) below
        // shows.
        InputActivity.SetInputText("42");
        // Enter key down counts as done and finishes the activity.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(input.isFinishing());

        edit = launch("0", "draft");
        // Back, caught before the IME sees it, cancels: OnInputCancel carries no text and the
        // dialog closes.
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(input.isFinishing());
        assertFalse(dialog.isShowing());
        assertEquals(asList("BscPlugin.PluginManager.OnChangedText(42)", "BscPlugin.PluginManager.OnInputDone(42)",
                "BscPlugin.PluginManager.OnChangedText(draft)", "BscPlugin.PluginManager.OnInputCancel()"), unity());
    }

    @Test
    public void returningToTheInputScreenEndsItAndLaterTextGoesNowhere() {
        launch("0", "");
        // Leaving the input screen and coming back finishes it, after which SetInputText reaches
        // no one.
        inputController.pause().stop().restart().start().resume();
        assertTrue(input.isFinishing());
        ShadowLog.clear();
        InputActivity.SetInputText("late");
        assertTrue(unity().isEmpty());
    }

    @Test
    public void nonNumericTypeThrowsAndStartsNothing() {
        launch("0", "");
        // The type string is parsed as a number; "text" throws before any activity is started, and
        // the open input screen still finishes.
        assertThrows(NumberFormatException.class, () -> InputActivity.LaunchInputActivity("text", "x"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(input.isFinishing());
    }
}
