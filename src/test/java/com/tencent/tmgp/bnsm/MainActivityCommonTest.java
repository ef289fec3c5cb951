/*
 * Tests MainActivity's device queries and helpers under Robolectric, with an ActivityManager
 * shadow that supplies memory figures. Input is swallowed until UnityInitComplete and passed on
 * afterwards. Device facts are checked against values planted in Robolectric's shadows: ID,
 * version, culture JSON, free disk, PSS, system info, package size, uptime, storage path, codec
 * support and Play services. The clipboard copy is checked, and so is the orientation extra handed
 * to WBManager.
 */
package com.tencent.tmgp.bnsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityCommonTest.ShadowPssActivityManager.class)
public class MainActivityCommonTest {

    /** Robolectric leaves getProcessMemoryInfo unanswered; this answers as Android does. */
    @Implements(ActivityManager.class)
    public static class ShadowPssActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One MemoryInfo per pid, each with 1000 + 2000 + 300 = 3300 kB of PSS, the figure
            // GetPSSMemory is expected to return.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = 1000;
                infos[i].nativePss = 2000;
                infos[i].otherPss = 300;
            }
            return infos;
        }
    }

    private MainActivity activity;
    private long created;

    @Before
    public void setUp() {
        // Taken before the activity is built, so it is an upper bound for the uptime the activity
        // later reports.
        created = System.currentTimeMillis();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        // A down and then an up event make one full back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void inputIsSwallowedUntilUnityInitComplete() {
        // obtain takes downTime 0, eventTime 0, the action, x 1, y 1 and metaState 0.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0);
        // The joystick source makes this a generic motion event, handled by
        // dispatchGenericMotionEvent.
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        // True means MainActivity consumed the event; before UnityInitComplete, touches, joystick
        // motion and back are all swallowed, so the activity keeps running.
        assertTrue(activity.dispatchTouchEvent(touch));
        assertTrue(activity.dispatchGenericMotionEvent(stick));
        pressBack();
        assertFalse(activity.isFinishing());

        activity.UnityInitComplete();
        idle();
        // In this setup the update check started after UnityInitComplete reports failure code 1 to
        // Unity.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream()
                .anyMatch(l -> l.msg.equals("BscPlugin.PluginManager.WGCheckNeedUpdateFail(1)")));
        // Now the events reach normal handling and return false, and back finishes the activity.
        assertFalse(activity.dispatchTouchEvent(touch));
        assertFalse(activity.dispatchGenericMotionEvent(stick));
        pressBack();
        assertTrue(activity.isFinishing());

        // The ready state doesn't carry over: a new MainActivity swallows input again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(again.dispatchTouchEvent(touch));
    }

    /**
     * Builds one codec entry for ShadowMediaCodecList. It is named by its mime plus the encoder
     * flag so names differ, and has the given profile levels and one flexible YUV color format.
     */
    private static MediaCodecInfo codec(String mime, boolean encoder, CodecProfileLevel... levels) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        return MediaCodecInfoBuilder.newBuilder().setName(mime + encoder).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(encoder).setProfileLevels(levels)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build();
    }

    @Test
    public void deviceFactsReturnTheirValues() throws Exception {
        // Taken after setUp; together with created it brackets GetSinceStartingTime below.
        long testStart = System.currentTimeMillis();
        // The ID stored here is what GetAndroidDeviceID must return unchanged.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Locale.setDefault(Locale.KOREA);
        // registerStats takes the path, block count, free blocks and available blocks; 1000000
        // available blocks at Robolectric's 4096-byte block size give the 4096000000 expected from
        // GetFreeDiskspace.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1500000, 1000000);
        // The phone-state permission is granted so GetSystemInfo can read the operator name and
        // network type.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperatorName("Carrier");
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Wi-Fi is set to connecting, not connected, yet NetworkState_wifi below must be 1.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTING));
        CodecProfileLevel avcHigh = new CodecProfileLevel();
        avcHigh.profile = CodecProfileLevel.AVCProfileHigh;
        avcHigh.level = CodecProfileLevel.AVCLevel4;
        // Of the three codecs planted here, only the AVC encoder with High profile and level 4
        // counts as supported. The HEVC decoder and the VP8 encoder with no profile levels do not.
        // "VIDEO/AVC" shows the mime is matched regardless of case.
        ShadowMediaCodecList.addCodec(codec(MediaFormat.MIMETYPE_VIDEO_AVC, true, avcHigh));
        ShadowMediaCodecList.addCodec(codec(MediaFormat.MIMETYPE_VIDEO_HEVC, false, avcHigh));
        ShadowMediaCodecList.addCodec(codec(MediaFormat.MIMETYPE_VIDEO_VP8, true));
        PackageManager pm = activity.getPackageManager();
        PackageStats stats = new PackageStats(activity.getPackageName());
        stats.codeSize = 3000000;
        stats.dataSize = 200000;
        stats.cacheSize = 10000;
        stats.externalDataSize = 4;
        // The sizes sum to 3000000 + 200000 + 10000 + 4 = 3210004, the GetPackageSize result
        // checked below.
        shadowOf(pm).addPackage(pm.getPackageInfo(activity.getPackageName(), 0), stats);

        assertEquals("9774d56d682e549c", activity.GetAndroidDeviceID());
        assertEquals("1.0", activity.GetBundleVersion());
        // The culture string is JSON with tabs between members, holding the default locale's
        // language and country.
        assertEquals("{\t\"language\" : \"ko\",\t\"country\" : \"KR\"}", activity.GetCurrentCultureInfo());
        assertEquals("4096000000", activity.GetFreeDiskspace());
        assertEquals(3300, activity.GetPSSMemory());
        // The locale is switched to one with Arabic digits before GetSystemInfo, so the checks
        // below show its numbers are still JSON numbers.
        Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
        JsonObject sys = JsonParser.parseString(activity.GetSystemInfo()).getAsJsonObject();
        assertEquals("Carrier", sys.get("ISPName").getAsString());
        assertEquals("LTE", sys.get("MobileNetworkType").getAsString());
        assertTrue(sys.get("NetworkState_wifi").getAsJsonPrimitive().isNumber());
        assertEquals(1, sys.get("NetworkState_wifi").getAsInt());
        assertEquals(0, sys.get("NetworkState_mobile").getAsInt());
        // The first call starts the size query; after the looper runs, the second call returns the
        // summed sizes.
        activity.GetPackageSize();
        idle();
        assertEquals(3210004, activity.GetPackageSize());
        // GetSinceStartingTime in ms must lie between the time since testStart and the time since
        // created. The assertion also needs at least 1000 ms to have passed since testStart.
        long lower = System.currentTimeMillis() - testStart;
        int since = activity.GetSinceStartingTime();
        assertTrue(lower >= 1000 && since >= lower && since <= System.currentTimeMillis() - created);
        assertEquals(activity.getFilesDir().getAbsolutePath(), activity.GetInternalStoragePath());
        assertTrue(activity.SupportOpenMAXCodec("VIDEO/AVC"));
        assertFalse(activity.SupportOpenMAXCodec(MediaFormat.MIMETYPE_VIDEO_HEVC));
        assertFalse(activity.SupportOpenMAXCodec(MediaFormat.MIMETYPE_VIDEO_VP8));
        assertTrue(activity.checkPlayServices());
    }

    @Test
    public void copyToClipboardPutsTextOnClipboard() {
        activity.CopyToClipboard("code 42");
        idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void showSimpleWebBrowserPassesOrientationAndUrl() {
        // ROTATION_270 is the value that type 0 passes on.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // Each case pairs a type with the expected SetOrientation extra: 1 portrait, 2 landscape,
        // 0 the display rotation, here ROTATION_270 (3), and 5 no extra, written as -1.
        int[][] cases = {{1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {2, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}, {0, Surface.ROTATION_270}, {5, -1}};
        for (int[] c : cases) {
            activity.ShowSimpleWebBrowser("https://example.com/" + c[0], c[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WBManager.class.getName(), intent.getComponent().getClassName());
            assertEquals("https://example.com/" + c[0], intent.getStringExtra("LoadURL"));
            // -1 marks a missing extra, both for hasExtra and as the default of getIntExtra.
            assertEquals(c[1] != -1, intent.hasExtra("SetOrientation"));
            assertEquals(c[1], intent.getIntExtra("SetOrientation", -1));
        }
    }
}
