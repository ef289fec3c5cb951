/*
 * Tests the crash reports made by MainApplication's report sender with ACRA. A Unity exception
 * raised through MainActivity is saved under the CrashReport folder in external files, zipped,
 * uploaded to a local ReportServer and deleted. With no server the zip stays, and
 * ReSendReportFiles uploads it later, but only while some network is up. The cases also check when
 * the Unity text is counted as a JavaCrash event. ACRA's one-time init is process-wide, so
 * tearDown stops the server and clears ACRA's state after each test.
 */
package com.tencent.tmgp.bnsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File(app.getExternalFilesDir(null), "CrashReport");
    /**
     * Kept from before any report is sent, because the static field is null once sending ends, as
     * the awaits check.
     */
    private final MainApplication.MainReportSender sender = MainActivity.crashReportSender;
    private File received;
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        resetAcra();
    }

    /** One process runs ACRA.init once; each test has its own MainApplication. */
    static void resetAcra() throws Exception {
        // Clearing ACRA's private mApplication field by reflection lets the next test's
        // application run ACRA.init again.
        java.lang.reflect.Field f = ACRA.class.getDeclaredField("mApplication");
        f.setAccessible(true);
        f.set(null, null);
    }

    static boolean reportHolds(File dir, String text) {
        // Only files named CrashReport_*.txt are searched; a read failure counts as no match.
        File[] files = dir.listFiles((d, n) -> n.startsWith("CrashReport_") && n.endsWith(".txt"));
        try {
            for (File file : files) {
                if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times at 50 ms, about 30 seconds, then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private File[] zips() {
        return dir.listFiles((d, n) -> n.endsWith(".zip"));
    }

    private void startServer() throws Exception {
        received = tmp.newFolder();
        // While binding fails it retries every 300 ms; the failure on attempt 101 (i == 100) is
        // rethrown.
        for (int i = 0; server == null; i++) {
            try {
                server = ReportServer.start(received);
            } catch (BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
    }

    private static void unityException(String text) throws Exception {
        // Each call builds and sets up a fresh MainActivity before handing it the text.
        Robolectric.buildActivity(MainActivity.class).setup().get().UnityException(text);
    }

    private static boolean javaCrashCounted() {
        // The JavaCrash count shows up as this log line under tag MSDK.
        return ShadowLog.getLogsForTag("MSDK").stream().anyMatch(l -> l.msg.equals("WGReportEvent : JavaCrash = 1"));
    }

    @Test
    public void reportIsSavedUploadedAndDeletedAndLongUnityTextIsNoJavaCrash() throws Exception {
        startServer();
        unityException("Boom\nat Foo");

        // Waits for a saved text report holding the message, no zip left, exactly one upload
        // received and the sender field cleared.
        await(() -> reportHolds(dir, "Boom") && zips().length == 0 && received.list().length == 1
                && MainActivity.crashReportSender == null);
        try (ZipFile zip = new ZipFile(received.listFiles()[0])) {
            assertEquals(1, zip.size());
            // The \A delimiter makes next() return the whole entry as one token.
            Scanner text = new Scanner(zip.getInputStream(zip.entries().nextElement()), "UTF-8").useDelimiter("\\A");
            assertTrue(text.next().contains("Boom"));
        }
        assertFalse(javaCrashCounted());
    }

    @Test
    public void zipKeptWhileServerIsDownIsResentAndShortUnityTextIsJavaCrash() throws Exception {
        unityException("Boom");
        // With no server the zip stays; the wait also needs the files directory to hold no
        // .stacktrace file.
        await(() -> zips().length == 1 && MainActivity.crashReportSender == null
                && app.getFilesDir().list((d, n) -> n.endsWith(".stacktrace")).length == 0);
        File zip = zips()[0];
        assertTrue(javaCrashCounted());

        startServer();
        // True here means the kept zip was uploaded, after which it is gone from the folder.
        assertTrue(sender.ReSendReportFiles());
        assertFalse(zip.exists());
        assertTrue(new File(received, zip.getName()).exists());
    }

    @Test
    public void storedZipIsResentOnADeviceWithoutWifiAndNothingIsTriedWithoutAnyNetwork() throws Exception {
        File zip = new File(dir, "CrashReport_stored.zip");
        // A zip written straight into the folder, not made by the report path, is enough for
        // resending.
        Files.write(zip.toPath(), "stored".getBytes(StandardCharsets.UTF_8));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Clearing the Wi-Fi info leaves a device without Wi-Fi; the stored zip is still sent over
        // the remaining connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        startServer();

        assertTrue(sender.ReSendReportFiles());
        assertTrue(new File(received, zip.getName()).exists());
        // With mobile cleared as well there is no network, and ReSendReportFiles returns false.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(sender.ReSendReportFiles());
    }
}
