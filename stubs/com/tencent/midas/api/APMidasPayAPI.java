package com.tencent.midas.api;

import android.app.Activity;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasNetRequest;

/**
 * Stand-in for the billing SDK (stubs/): no billing service can be had here, so every pay request
 * is answered through the callback as not paid, and every network request as unreachable.
 */
public class APMidasPayAPI {

    public static final String TAG = "Midas";

    private static String env = "";

    public static void setEnv(String env) {
        APMidasPayAPI.env = env;
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        Log.d(TAG, "init : env = " + env + ", " + request);
    }

    public static void setLogEnable(boolean enable) {
        Log.d(TAG, "setLogEnable : " + enable);
    }

    public static void closeAll() {
        Log.d(TAG, "closeAll");
    }

    /**
     * Returns a fixed text in this stub, whereas the real SDK reports its plugin version.
     */
    public static String getMidasPluginVersion() {
        return "stand-in";
    }

    public static String getMidasCoreVersion(Activity activity) {
        return "stand-in";
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        Log.d(TAG, "launchPay : " + request);
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.payState = 2;
        response.resultMsg = "billing service unavailable";
        callBack.MidasPayCallBack(response);
    }

    public static void launchNet(Activity activity, APMidasNetRequest request, IAPMidasNetCallBack callBack) {
        Log.d(TAG, "launchNet : " + request);
        callBack.MidasNetError(request.reqType, -1, "billing service unreachable");
    }
}
