/*
 * Checks that Init("abc") logs, under "BSC_Native" and in this order, the callback with its
 * argument and then testCB2() with nothing else, and that HelloWorld returns a fixed greeting.
 */
package com.tencent.tmgp.bnsm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainNativeManagerTest {

    @Test
    public void initCallsBackAndHelloWorldAnswers() {
        MainNativeManager manager = new MainNativeManager();
        manager.Init("abc");
        assertEquals(asList("MainNativeManager.testCallback() = abc", "testCB2()"),
                ShadowLog.getLogsForTag("BSC_Native").stream().map(l -> l.msg).collect(Collectors.toList()));
        assertEquals("Hello from bnsmNative", manager.HelloWorld());
    }
}
