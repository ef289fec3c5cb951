/*
 * Tests KeyboardActivity, whose layout holds an EditText and then a clickable second view. IME
 * action Done, and the keyboard's own enter action, sends the text as TextDone and starts
 * MainActivity again. Go does nothing. A tap on the second view returns to MainActivity without
 * sending anything.
 */
package com.tencent.tmgp.bnsm;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KeyboardActivityTest {

    private KeyboardActivity keyboard;
    private ViewGroup layout;

    @Before
    public void setUp() {
        // MainActivity is set up first, and clearing the log afterwards leaves only the keyboard's
        // lines.
        Robolectric.buildActivity(MainActivity.class).setup();
        keyboard = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's root layout is the first child of the content frame.
        layout = (ViewGroup) ((ViewGroup) keyboard.findViewById(android.R.id.content)).getChildAt(0);
        ShadowLog.clear();
    }

    private void assertReturnedToMain() {
        assertEquals(MainActivity.class.getName(),
                shadowOf(keyboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneSendsTextDoneAndReturnsToMain() {
        EditText edit = (EditText) layout.getChildAt(0);
        edit.setText("hello 1");
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Go isn't treated as done, so nothing starts.
        assertNull(shadowOf(keyboard).getNextStartedActivity());
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(singletonList("BscPlugin.PluginManager.TextDone(hello 1)"),
                ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList()));
        assertReturnedToMain();
    }

    @Test
    public void keyboardEnterKeyIsDone() {
        EditText edit = (EditText) layout.getChildAt(0);
        edit.setText("hi");
        EditorInfo info = new EditorInfo();
        InputConnection ime = edit.onCreateInputConnection(info);
        // With IME_FLAG_NO_ENTER_ACTION clear the keyboard shows an action key; that action,
        // masked out of imeOptions, counts as done.
        assertEquals(0, info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        ime.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        assertEquals(singletonList("BscPlugin.PluginManager.TextDone(hi)"),
                ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList()));
        assertReturnedToMain();
    }

    @Test
    public void tapOnEmptyViewReturnsToMainWithoutSending() {
        ((EditText) layout.getChildAt(0)).setText("unsent");
        // performClick returns true only when a click listener ran.
        assertTrue(layout.getChildAt(1).performClick());
        assertReturnedToMain();
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
    }
}
