/*
 * Robolectric tests for MainService, which reads NotificationConfig.json from the app's external
 * files folder on a background ServiceThread and posts due notifications, reports native crash
 * files and restarts itself through an alarm and MainReceiver. Because that thread runs in real
 * time, runUntil polls with real sleeps and interrupts the thread to cut short its waits, and
 * tearDown stops the thread so it does not outlive its test. info builds one config entry and
 * checks counts completed passes over the config, so a test can wait for more passes and see that
 * nothing new was posted.
 */
package com.tencent.tmgp.bnsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainService service;

    @After
    public void tearDown() throws Exception {
        // stopForever ends the thread's loop and interrupt wakes it from a sleep or wait so it
        // sees that at once; without this the thread keeps running into later tests.
        if (service != null && service.thread != null) {
            service.thread.stopForever();
            service.thread.interrupt();
        }
        CrashReportTest.resetAcra();
    }

    private void startService() {
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
    }

    /**
     * Polls up to 600 rounds of 50 ms, about 30 s, interrupting the service thread and running
     * main looper tasks each round, then asserts the condition so a timeout fails the test.
     */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            service.thread.interrupt();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * TimeZoneOffset is in minutes for the default zone at that instant, for example Asia/Tokyo
     * gives 32400000 / 60000 = 540.
     */
    private static String info(String desc, long time, boolean daily) {
        return "{\"Name\":\"" + desc + "\",\"Desc\":\"" + desc + "\",\"Enabled\":true,\"UTCTimeSec\":" + time
                + ",\"TimeZoneOffset\":" + TimeZone.getDefault().getOffset(time * 1000) / 60000
                + ",\"KeepingNotifyTime\":0,\"DailyRepeat\":" + daily + ",\"ActiveNotifyUTCTime\":0,\"TriggerName\":\"\"}";
    }

    private long checks() {
        return ShadowLog.getLogsForTag(MainService.TAG).stream()
                .filter(l -> l.msg.startsWith("Checking NotificationInfos")).count();
    }

    @Test
    public void postsDueOneShotAndDailyRepeatOnceAndSavesThem() throws Exception {
        // Waits until the current minute has at least 15 s left before the test starts.
        while (System.currentTimeMillis() % 60000 > 45000) {
            Thread.sleep(200);
        }
        long now = System.currentTimeMillis() / 1000;
        File config = new File(app.getExternalFilesDir(null), "NotificationConfig.json");
        // The one-shot entry is due 10 s ago and the daily one now, so both are due on the first
        // pass.
        Files.write(config.toPath(), ("[" + info("once", now - 10, false) + "," + info("daily", now, true) + "]")
                .getBytes(StandardCharsets.UTF_8));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        startService();

        runUntil(() -> shadowOf(nm).getAllNotifications().size() == 2);
        // Notification ids are the hashCode of the entry Name for a one-shot entry and of
        // "DailyNotify" for a daily one.
        Notification once = shadowOf(nm).getNotification("once".hashCode());
        assertEquals(R.drawable.app_icon, once.getSmallIcon().getResId());
        assertNotNull(shadowOf(nm).getNotification("DailyNotify".hashCode()));
        JsonArray saved = JsonParser.parseString(new String(Files.readAllBytes(config.toPath()), "UTF-8")).getAsJsonArray();
        // After posting, the one-shot entry is saved disabled, while the daily entry stays enabled
        // with ActiveNotifyUTCTime about now + 1800 s, within 60 s.
        assertFalse(saved.get(0).getAsJsonObject().get("Enabled").getAsBoolean());
        JsonObject daily = saved.get(1).getAsJsonObject();
        assertTrue(daily.get("Enabled").getAsBoolean());
        assertEquals(now + 1800, daily.get("ActiveNotifyUTCTime").getAsLong(), 60);

        // After clearing, three more passes over the saved config must post nothing, so each entry
        // fires only once.
        nm.cancelAll();
        long before = checks();
        runUntil(() -> checks() >= before + 3);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void dailyRepeatFiresAtItsTimeInItsOwnZoneWhateverTheDeviceZone() throws Exception {
        while (System.currentTimeMillis() % 60000 > 45000) {
            Thread.sleep(200);
        }
        long now = System.currentTimeMillis() / 1000;
        TimeZone device = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // The entry is built while the default zone is Tokyo, so it carries offset 540, and
            // the zone is switched to UTC before the service reads it; the daily notification must
            // still be posted.
            String daily = info("daily", now, true);
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            Files.write(new File(app.getExternalFilesDir(null), "NotificationConfig.json").toPath(),
                    ("[" + daily + "]").getBytes(StandardCharsets.UTF_8));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            startService();

            runUntil(() -> shadowOf(nm).getNotification("DailyNotify".hashCode()) != null);
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void secondStartCommandStopsTheFirstThread() throws Exception {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        service = controller.get();
        MainService.ServiceThread first = service.thread;
        // A second start command must replace service.thread and end the first thread within about
        // 10 s.
        controller.startCommand(0, 2);

        for (int i = 0; i < 200 && first.isAlive(); i++) {
            first.interrupt();
            Thread.sleep(50);
        }
        assertFalse(first.isAlive());
        assertTrue(service.thread.isAlive());
    }

    @Test
    public void reportsNativeCrashFileThroughAcraAndDeletesIt() throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "CrashReport");
        File crash = new File(dir, ".nativeCrash.txt");
        Files.write(crash.toPath(), "signal 11 in NativeBoom\n".getBytes(StandardCharsets.UTF_8));
        startService();

        // The native crash file must be deleted and its text must show up in a report found by
        // CrashReportTest.reportHolds.
        runUntil(() -> !crash.exists() && CrashReportTest.reportHolds(dir, "NativeBoom"));
    }

    @Test
    public void restartAlarmAndBroadcastsStartServiceWhenNotRunning() throws Exception {
        // Only created, not started, so the thread is not running here.
        service = Robolectric.buildService(MainService.class).create().get();
        service.onTaskRemoved(null);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        // onTaskRemoved schedules a restart alarm repeating every 60 s; firing it must start
        // MainService and leave no alarm scheduled.
        assertEquals(60000, alarm.getIntervalMs());

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

        app.sendBroadcast(new Intent(app, MainReceiver.class).setAction(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MainService.class);
        // Once ActivityManager lists MainService as running, the restart broadcast must start
        // nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(app, MainReceiver.class).setAction(MainReceiver.ACTION_RESTART_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
