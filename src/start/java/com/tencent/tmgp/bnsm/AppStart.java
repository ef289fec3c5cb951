/*
 * A Robolectric test class used as an entry point: it drives the app's start-up in one JVM and
 * dumps the collected log to standard output.
 */
package com.tencent.tmgp.bnsm;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;


import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Android's part under Robolectric. Android has made MainApplication; this
 * creates and resumes MainActivity, the launcher, starts MainService when the app asked for it,
 * lets the main thread run for two seconds, then prints the log, which holds every message that
 * reached the Unity stand-in (tag UnityPlayer). Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        // getNextStartedService returns the oldest service intent the app started that hasn't been
        // taken yet, or null when none was started.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            // startCommand(0, 1) delivers the intent with no flags and start id 1.
            Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        }

        // The real sleep gives work on other threads time to finish; the looper idle then runs
        // main-thread tasks due within the next two seconds of scheduler time.
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log priorities run from VERBOSE = 2 to ASSERT = 7, so type - 2 indexes the letters;
            // e.g. a Log.w entry, type 5, prints as "W/tag: msg".
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
    }
}
