/*
 * Joins a MainActivity and its main-thread Handler to WGPlatform. Init reads config.ini,
 * initializes the platform with those values, registers the update observer and builds the
 * MidasManager with this manager as the source of login fields. The activity's intent, pause,
 * resume, restart, stop and result calls are passed straight on to WGPlatform. Once the Unity side
 * reports it is ready, OnUnityInitComplete loads the login record into the public fields and asks
 * for the update check, both on the main thread.
 */
package com.tencent.tmgp.bnsm;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

/**
 * Joins MainActivity to MSDK: setup, the activity's intents and lifecycle, report events and the
 * update check. It owns the MidasManager that the Unity side reaches through
 * MainActivity's msdkManager, and holds the login fields that MidasManager puts into each request.
 */
public class MsdkManager {

    public static final String TAG = "BSC_MSDK";

    private MainActivity mainActivity;
    private Handler handlerMain;

    /**
     * Null until Init has run; OnResume dereferences it, so Init must come before the first
     * OnResume.
     */
    public MidasManager midasManager = null;

    /**
     * Filled from MSDK's login record by OnUnityInitComplete; never null, since MidasManager reads
     * and prints them.
     */
    public int Platform = 0;
    public String UserOpenId = "";
    public String UserKey = "";
    public String Paystyle = "";
    public String Pf = "";
    public String PfKey = "";
    /**
     * The only login field with a non-empty default, and LoadLoginRecord never changes it.
     */
    public String AcctType = "common";
    public String SessionType = "";
    public String SessionId = "";
    public String QQAccessToken = "";
    public String WxAccessToken = "";

    public MsdkManager(MainActivity mainActivity, Handler handlerMain) {
        this.mainActivity = mainActivity;
        this.handlerMain = handlerMain;
    }

    /**
     * The ids, key and offer id come from config.ini beside PLUGIN_TYPE.
     */
    public void Init() {
        Log.d(TAG, "Init()");

        Config config = new Config();
        // If config.ini can't be read, load only logs it, every get below returns null, and the
        // platform is initialized with null ids.
        config.load(mainActivity.getAssets(), "config.ini");

        MsdkBaseInfo baseInfo = new MsdkBaseInfo();
        baseInfo.qqAppId = config.get("QQ_APP_ID");
        baseInfo.qqAppKey = config.get("QQ_APP_KEY");
        baseInfo.wxAppId = config.get("WX_APP_ID");
        baseInfo.offerId = config.get("OFFER_ID");

        WGPlatform.Initialized(mainActivity, baseInfo);
        WGPlatform.WGSetSaveUpdateObserver(new SaveUpdateObserver());

        midasManager = new MidasManager(mainActivity);
        // MidasManager gets this manager and the same base info, so it sees the login fields that
        // LoadLoginRecord fills in later.
        midasManager.Init(this, baseInfo);
    }

    public void NewIntent(Intent intent) {
        WGPlatform.handleCallback(intent);
    }

    public void OnPause() {
        WGPlatform.onPause();
    }

    public void OnResume() {
        WGPlatform.onResume();
        midasManager.OnResume();
    }

    public void OnRestart() {
        WGPlatform.onRestart();
    }

    public void OnStop() {
        WGPlatform.onStop();
    }

    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        WGPlatform.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unity calls this from its own thread, so the MSDK calls go to the main thread.
     */
    public void OnUnityInitComplete() {
        handlerMain.post(new Runnable() {
            @Override
            public void run() {
                LoadLoginRecord();
                WGPlatform.WGCheckNeedUpdate();
            }
        });
    }

    /**
     * A QQ login pays with its pay token, a WeChat login with its access token.
     */
    private void LoadLoginRecord() {
        LoginRet ret = new LoginRet();
        // WGGetLoginRecord fills ret and returns the platform code, which picks the branch below.
        Platform = WGPlatform.WGGetLoginRecord(ret);
        UserOpenId = ret.open_id;
        Pf = ret.pf;
        PfKey = ret.pf_key;

        // For any other platform code the session, key and token fields keep their earlier values.
        if (Platform == EPlatform.ePlatform_QQ.val()) {
            SessionId = "openid";
            SessionType = "kp_actoken";
            UserKey = ret.pay_token;
            QQAccessToken = ret.access_token;
        } else if (Platform == EPlatform.ePlatform_Weixin.val()) {
            SessionId = "hy_gameid";
            SessionType = "wc_actoken";
            UserKey = ret.access_token;
            WxAccessToken = ret.access_token;
        }
        Log.d(TAG, "LoadLoginRecord() : platform = " + Platform + ", openId = " + UserOpenId);
    }

    public void WGReportEvent(String name, String value) {
        WGPlatform.WGReportEvent(name, value);
    }
}
