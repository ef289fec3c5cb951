package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.myapp.autoupdate.WGSaveUpdateObserver;
import com.tencent.msdk.tools.Logger;

/**
 * Stand-in for the sign-in SDK (stubs/): the service can't be had here, so nobody is ever logged
 * in, the update check answers that it could not be made, and every other call is logged.
 */
public class WGPlatform {

    private static WGSaveUpdateObserver updateObserver = null;

    public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
        Logger.d("Initialized : " + activity + ", qqAppId = " + baseInfo.qqAppId + ", wxAppId = " + baseInfo.wxAppId);
    }

    public static void handleCallback(Intent intent) {
        Logger.d("handleCallback : " + intent);
    }

    public static void onPause() {
        Logger.d("onPause");
    }

    public static void onResume() {
        Logger.d("onResume");
    }

    public static void onRestart() {
        Logger.d("onRestart");
    }

    public static void onStop() {
        Logger.d("onStop");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult : " + requestCode + ", " + resultCode + ", " + data);
    }

    public static void WGReportEvent(String name, String body) {
        Logger.d("WGReportEvent : " + name + " = " + body);
    }

    public static void WGSetSaveUpdateObserver(WGSaveUpdateObserver observer) {
        updateObserver = observer;
    }

    /** No update server can be reached: the observer hears the check failed (result code 1). */
    public static void WGCheckNeedUpdate() {
        Logger.d("WGCheckNeedUpdate");
        if (updateObserver != null) {
            updateObserver.OnCheckNeedUpdateInfo(0, "", 0, 1, "", 0);
        }
    }

    /** Nobody is logged in: the record stays empty and the platform is 0. */
    public static int WGGetLoginRecord(LoginRet ret) {
        Logger.d("WGGetLoginRecord : platform = " + ret.platform);
        return ret.platform;
    }
}
