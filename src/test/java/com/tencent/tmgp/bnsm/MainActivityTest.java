/*
 * Robolectric tests that build MainActivity and check what it does mostly through the log lines
 * ShadowLog captures under the tags "MSDK", "UnityPlayer" and "Midas", plus the JSON usage report
 * it keeps. The helpers logs and count turn one tag's log into message texts and count the ones
 * that contain a given text. Every billing call reaches the APMidasPayAPI stub below, which
 * answers each pay request as unpaid and each network request as failed, so the payment test
 * expects only failure results. Some tests run the main looper between calls so that work posted
 * there runs before the next call.
 */
package com.tencent.tmgp.bnsm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.tencent.midas.api.APMidasResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the texts logged under the tag, in log order; Robolectric clears ShadowLog between
     * tests, so the list holds only what the current test caused.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Counts messages that contain the text anywhere, not exact matches, so an expected text must
     * be specific enough not to match longer messages; a message counts once even if the text
     * appears twice in it.
     */
    static int count(List<String> messages, String message) {
        int n = 0;
        for (String m : messages) {
            if (m.contains(message)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void appStartCountsEachLaunchAndReportsFirstExecuteOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(PluginType.TENCENT, MainActivity.pluginType);
        assertNotNull(activity.msdkManager.midasManager);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // getNextStartedService removes the first recorded start from the queue, so this checks
        // that the first service started is MainService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());

        // A second launch in the same test: the expectations below need first-launch reporting to
        // happen once across both launches while the launch event is reported for each.
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> msdk = logs("MSDK");
        assertEquals(1, count(msdk, "WGReportEvent : firstExecute = 1"));
        assertEquals(2, count(msdk, "WGReportEvent : Execute = 1"));
        // The stored report keeps running totals, so two launches give totalExecuteCount 2, while
        // ExecuteCount is expected back at 0 after reporting, and firstExecute stays true.
        JSONObject stored = new JSONObject(MainActivity.GetInstance().GetSelfDefinitionReport());
        assertEquals(2, stored.getInt("totalExecuteCount"));
        assertEquals(0, stored.getInt("ExecuteCount"));
        assertTrue(stored.getBoolean("firstExecute"));
    }

    @Test
    public void usageCountersAreMergedAndReported() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Counters from separate calls add up: EventClickCount 2 then 3 gives totalEventClickCount
        // 5, with one EventClick report per call that carried it (2) and one LobbyChange report.
        activity.SetSelfDefinitionReport("{\"EventClickCount\":2,\"LobbyChangeCount\":1}");
        activity.SetSelfDefinitionReport("{\"EventClickCount\":3}");
        // Malformed JSON must be ignored: no JavaCrash report and no change to the stored totals.
        activity.SetSelfDefinitionReport("{");

        List<String> msdk = logs("MSDK");
        assertEquals(2, count(msdk, "WGReportEvent : EventClick = 1"));
        assertEquals(1, count(msdk, "WGReportEvent : LobbyChange = 1"));
        assertEquals(0, count(msdk, "WGReportEvent : JavaCrash"));
        JSONObject stored = new JSONObject(activity.GetSelfDefinitionReport());
        assertEquals(5, stored.getInt("totalEventClickCount"));
        assertEquals(1, stored.getInt("totalLobbyChangeCount"));
        assertEquals(0, stored.getInt("EventClickCount"));
    }

    @Test
    public void paymentsAnswerUnityWithTheBillingResult() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MidasManager midas = activity.msdkManager.midasManager;

        midas.MidasInit("TEST", "1");
        midas.GameCashCharge("60", "1");
        shadowOf(Looper.getMainLooper()).idle();
        midas.SubscribeCharge("2");
        shadowOf(Looper.getMainLooper()).idle();
        // Idling after each call runs anything it posted to the main looper before the next
        // request starts, so the log order follows the call order.
        midas.MidasMonthCharge("code", "name", 1, "3", "remark");
        shadowOf(Looper.getMainLooper()).idle();
        midas.PromotionInfoRequest("4");
        shadowOf(Looper.getMainLooper()).idle();
        // A response built here has resultCode 0 and payState 0, so it is not counted by the -1
        // and payState 2 checks below; the quotes in resultMsg test that the text is escaped in
        // the JSON sent to Unity.
        APMidasResponse declined = new APMidasResponse();
        declined.resultMsg = "card \"declined\"";
        midas.MidasPayCallBack(declined);

        List<String> unity = logs("UnityPlayer");
        JSONObject last = null;
        // Keeps the last Unity result message of either kind and parses the text between the first
        // '(' and the final character as JSON, which must give back the quotes unchanged.
        for (String m : unity) {
            if (m.contains(".MidasCashChargeResult(") || m.contains(".MidasUpdateGoodsInfoError(")) {
                last = new JSONObject(m.substring(m.indexOf('(') + 1, m.length() - 1));
            }
        }
        assertEquals("card \"declined\"", last.getString("resultMsg"));
        // Three results: one for each launchPay call (game, subscribe, month), each answered by
        // the stub with resultCode -1, payState 2 and realSaveNum left at 0; the expected text
        // also fixes the tab-separated JSON layout.
        assertEquals(3, count(unity, "MidasCashChargeResult({\t\"resultCode\" : -1,\t\"realSaveNum\" : 0,"));
        assertEquals(3, count(unity, "\"payState\" : 2,"));
        // PromotionInfoRequest goes through launchNet, whose stub calls MidasNetError with code
        // -1, giving exactly one error message of type "mp".
        assertEquals(1, count(unity, "MidasUpdateGoodsInfoError({\t\"type\" : \"mp\",\t\"code\" : -1,"));
        List<String> midasLog = logs("Midas");
        // The request texts must carry each call's zone and, for the cash charge, the amount 60,
        // with offerId and openId empty.
        assertEquals(1, count(midasLog, "launchPay : APMidasGameRequest{offerId=, openId=, zoneId=1, saveValue=60"));
        assertEquals(1, count(midasLog, "launchPay : APMidasSubscribeRequest{offerId=, openId=, zoneId=2, saveValue="));
        assertEquals(1, count(midasLog, "launchPay : APMidasMonthRequest{offerId=, openId=, zoneId=3"));
        assertEquals(1, count(midasLog, "launchNet : APMidasNetRequest{offerId=, openId=, zoneId=4"));
    }

    @Test
    public void signInBridgeForwardsIntentsLifecycleAndResults() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        controller.newIntent(new Intent("login.callback"));
        controller.pause().stop().restart().start().resume();
        Intent request = new Intent("login.request");
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());

        List<String> msdk = logs("MSDK");
        assertEquals(1, count(msdk, "handleCallback : Intent { act=login.callback"));
        assertEquals(1, count(msdk, "onPause"));
        assertEquals(1, count(msdk, "onStop"));
        assertEquals(1, count(msdk, "onRestart"));
        // onResume is expected twice: once from setup and once from the resume after restart,
        // while the other lifecycle steps happen once.
        assertEquals(2, count(msdk, "onResume"));
        // receiveResult delivers the result to onActivityResult; RESULT_OK is -1, hence "7, -1".
        assertEquals(1, count(msdk, "onActivityResult : 7, -1"));
    }

    @Test
    public void updateCheckAnswerReachesUnity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.UnityInitComplete();
        shadowOf(Looper.getMainLooper()).idle();
        new SaveUpdateObserver().OnCheckNeedUpdateInfo(0, "", 0, 0, "", 2);

        List<String> unity = logs("UnityPlayer");
        assertEquals(1, count(unity, "BscPlugin.PluginManager.WGCheckNeedUpdateFail(1)"));
        // The 2 in WGCheckNeedUpdateOk(2) is the last argument passed to OnCheckNeedUpdateInfo
        // above.
        assertEquals(1, count(unity, "BscPlugin.PluginManager.WGCheckNeedUpdateOk(2)"));
        assertEquals(1, count(logs("MSDK"), "WGGetLoginRecord"));
    }

    @Test
    public void quitFinishesTheActivityAndLeavesTheService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.ApplicationQuit();

        assertTrue(activity.isFinishing());
        // Quitting must finish the activity without stopping MainService.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }
}
