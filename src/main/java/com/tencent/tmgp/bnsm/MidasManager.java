/*
 * Connects the game's Unity layer to the Midas payment SDK. Init supplies an MsdkManager and an
 * MsdkBaseInfo, and setDefaultRequestInfo copies their account and app fields into every request,
 * so Init must run before MidasInit or any charge call. The charge methods fill one of the reused
 * request fields and pass it to launchPay. launchPay posts the SDK call to the main handler and
 * uses launchPayProcessCheck to allow one open payment at a time. SDK results arrive through the
 * callbacks implemented here and go to the Unity object BscPlugin.PluginManager. OnResume arms a
 * 30-second fallback that reports a failure if no pay callback clears the flag first.
 */
package com.tencent.tmgp.bnsm;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasNetCallBack;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasMonthRequest;
import com.tencent.midas.api.request.APMidasNetRequest;
import com.tencent.midas.api.request.APMidasSubscribeRequest;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.consts.EPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONObject;

public class MidasManager implements IAPMidasPayCallBack, IAPMidasNetCallBack {

    public static final String TAG = "BSC_MIDAS";

    /**
     * Becomes true when a payment is handed to the SDK and is cleared by MidasPayCallBack or by
     * the OnResume fallback; while it is true, launchPay sends no new payment.
     */
    private Boolean launchPayProcessCheck = false;
    /**
     * Fallback posted by OnResume, or null when none is pending; the reference is kept so
     * launchPay and MidasPayCallBack can cancel it with removeCallbacks.
     */
    private Runnable launchPayFailProcessRunnable = null;

    private MainActivity mainActivity;
    private MsdkManager msdkMgr;
    private MsdkBaseInfo msdkBI;

    /**
     * The request objects are fields reused on every call, so each charge overwrites the values
     * left by the previous one; setDefaultRequestInfo refills the account fields each time.
     */
    APMidasGameRequest gameRequest = new APMidasGameRequest();
    APMidasSubscribeRequest subscribeRequest = new APMidasSubscribeRequest();
    APMidasMonthRequest monthRequest = new APMidasMonthRequest();
    APMidasNetRequest netRequest = new APMidasNetRequest();

    public MidasManager(MainActivity mainActivity) {
        // Log only reaches logcat and the static MainActivity.UnityEcho, so it works here before
        // mainActivity is assigned.
        setParentActivity(mainActivity);
    }

    /**
     * Every message goes to logcat under TAG and, with a [Midas] prefix, to the Unity side.
     */
    private void Log(String msg){
        android.util.Log.d(TAG, msg);
        MainActivity.UnityEcho("[Midas] " + msg);
    }

    // Keeps keys and tokens out of the log output
    private static String mask(Object value) {
        // Only whether the value is null is shown: a key prints as null or ***, never its content.
        return value == null ? "null" : "***";
    }

    /**
     * Call this before MidasInit, the charge methods or PromotionInfoRequest, because
     * setDefaultRequestInfo and the MidasInit logs read fields of msdkBI and msdkMgr.
     */
    public void Init(MsdkManager msdkManager, MsdkBaseInfo msdkBaseInfo){
        Log("Init()");
        Log("Init() : activity = " + mainActivity);

        this.msdkBI = msdkBaseInfo;
        this.msdkMgr = msdkManager;
    }

    public void MidasInit(String env, String zoneID) {
        // A new request is built here instead of using gameRequest, so initialising leaves the
        // shared charge request untouched.
        APMidasGameRequest request = new APMidasGameRequest();
        setDefaultRequestInfo(request);
        Log("MidasInit() : zoneID = " + zoneID);    request.zoneId = zoneID;

        // Lower-cases with a fixed English locale so the result does not depend on the device
        // locale: for example, "Release" always becomes "release".
        String envLower = env.toLowerCase(Locale.ENGLISH);
        Log("MidasInit() : APMidasPayAPI.setEnv = " + envLower);    APMidasPayAPI.setEnv(envLower);

        Log("MidasInit() : APMidasPayAPI.init");                    APMidasPayAPI.init(mainActivity, request);

        Log("MidasInit() : APMidasPayAPI.setLogEnable = true");     APMidasPayAPI.setLogEnable(true);

        // From here on the method only logs; EPlatform.getEnum turns the stored platform value
        // into its enum name, and keys pass through mask.
        Log("MidasInit() : platform = " + EPlatform.getEnum(msdkMgr.Platform).name());
        Log("MidasInit() : userOpenID = " + msdkMgr.UserOpenId);
        Log("MidasInit() : userKey = " + mask(msdkMgr.UserKey));
        Log("MidasInit() : payStyle = " + msdkMgr.Paystyle);
        Log("MidasInit() : pf = " + msdkMgr.Pf);
        Log("MidasInit() : pfKey = " + mask(msdkMgr.PfKey));
        Log("MidasInit() : accType = " + msdkMgr.AcctType);
        Log("MidasInit() : sessionType = " + msdkMgr.SessionType);
        Log("MidasInit() : sessionId = " + msdkMgr.SessionId);
        Log("MidasInit() : offerId = " + msdkBI.offerId);
        Log("MidasInit() : qqAppId = " + msdkBI.qqAppId);
        Log("MidasInit() : qqAppKey = " + mask(msdkBI.qqAppKey));
        Log("MidasInit() : wxAppId = " + msdkBI.wxAppId);
    }

    public void MidasRelease() {
        // Makes the same closeAll call as OnDestory, so either method releases the SDK.
        APMidasPayAPI.closeAll();
    }

    /**
     * While a payment is open and no fallback is pending, schedules one. Repeated resumes
     * therefore add no duplicates. When the delay ends, a still-open payment is reported to Unity
     * as code -1, and the flag and the reference are cleared either way.
     */
    public void OnResume() {
        if (launchPayProcessCheck && launchPayFailProcessRunnable == null) {
            launchPayFailProcessRunnable = new Runnable() {
                @Override
                public void run() {
                    // Checked again when the delay ends; only a flag that is still set produces
                    // the failure report.
                    if (launchPayProcessCheck) {
                        Log("OnResume() : launchPay Process fail.");
                        sendLaunchPayResultJson(-1, 0, 0, 0, 0, "launchPay Process error", "");
                    }
                    launchPayProcessCheck = false;
                    launchPayFailProcessRunnable = null;
                }
            };
            // 30 * 1000 ms is 30 seconds. It is posted to the same GetHandlerMain handler that
            // launchPay and MidasPayCallBack use to remove it.
            MainActivity.GetHandlerMain().postDelayed(launchPayFailProcessRunnable, 30 * 1000);
        }
    }

    public void OnDestory() {
        APMidasPayAPI.closeAll();
    }

    /**
     * Copies the current login state from msdkMgr and the offer ID from msdkBI onto any request
     * type, so each call picks up refreshed tokens; it sets only these base fields and leaves zone
     * and service fields to the caller.
     */
    private void setDefaultRequestInfo(APMidasBaseRequest request) {
        request.offerId = msdkBI.offerId;
        Log("setDefaultRequestInfo() : offerId = " + msdkBI.offerId);
        request.openId  = msdkMgr.UserOpenId;
        Log("setDefaultRequestInfo() : userOpenId = " + msdkMgr.UserOpenId);
        request.openKey  = msdkMgr.UserKey;
        Log("setDefaultRequestInfo() : userKey(PayToken) = " + mask(msdkMgr.UserKey));
        request.sessionId = msdkMgr.SessionId;
        Log("setDefaultRequestInfo() : sessionId = " + msdkMgr.SessionId);
        request.sessionType = msdkMgr.SessionType;
        Log("setDefaultRequestInfo() : sessionType = " + msdkMgr.SessionType);
        request.pf = msdkMgr.Pf;
        Log("setDefaultRequestInfo() : pf = " + msdkMgr.Pf);
        request.pfKey = msdkMgr.PfKey;
        Log("setDefaultRequestInfo() : pfKey = " + mask(msdkMgr.PfKey));
        request.acctType = msdkMgr.AcctType;
        Log("setDefaultRequestInfo() : acctType = " + msdkMgr.AcctType);
        // The QQ and WeChat access tokens are only logged here; they are not copied onto the
        // request.
        Log("setDefaultRequestInfo() : qqAccessToken = " + mask(msdkMgr.QQAccessToken.toString()));
        Log("setDefaultRequestInfo() : wxAccessToken = " + mask(msdkMgr.WxAccessToken.toString()));
        Log("setDefaultRequestInfo() : resID = " + R.drawable.app_icon_64);
        // Gives the SDK the drawable resource ID of the 64-pixel app icon.
        request.resId = R.drawable.app_icon_64;
    }

    /**
     * Fills gameRequest with the account defaults, then with the zone and the saveValue string
     * exactly as given, sets isCanChange to false and hands it to launchPay.
     */
    public void GameCashCharge(String saveValue, String zoneID) {
        Log("GameCashCharge()");

        setDefaultRequestInfo(gameRequest);

        gameRequest.zoneId = zoneID;
        Log("GameCashCharge() : zoneId = " + zoneID);
        gameRequest.saveValue = saveValue;
        Log("GameCashCharge() : saveValue = " + saveValue);

        gameRequest.isCanChange = false;

        Log("GameCashCharge() : isCanChange = " + gameRequest.isCanChange);

        //ChargeStart
        launchPay(gameRequest);
    }

    /**
     * The service code, service name and product ID are fixed constants and saveValue is empty;
     * only the zone changes between calls.
     */
    public void SubscribeCharge(String zoneID) {
        Log("SubscribeCharge()");

        setDefaultRequestInfo(subscribeRequest);

        subscribeRequest.zoneId = zoneID;
        subscribeRequest.saveValue = "";
        subscribeRequest.serviceCode = "bnsm";
        subscribeRequest.serviceName = "BSM_m";
        subscribeRequest.productId = "mcard";

        Log("SubscribeCharge() : zoneId = " + subscribeRequest.zoneId);
        Log("SubscribeCharge() : saveValue = " + subscribeRequest.saveValue);
        Log("SubscribeCharge() : serviceCode = " + subscribeRequest.serviceCode);
        Log("SubscribeCharge() : serviceName = " + subscribeRequest.serviceName);
        Log("SubscribeCharge() : productId = " + subscribeRequest.productId);

        //ChargeStart
        launchPay(subscribeRequest);
    }

    /**
     * Unlike SubscribeCharge, every service field here comes from the caller rather than from
     * constants.
     */
    public void MidasMonthCharge(String serviceCode, String serviceName, int serviceType, String zoneID, String remark) {
        setDefaultRequestInfo(monthRequest);

        monthRequest.zoneId = zoneID;
        monthRequest.serviceCode = serviceCode;
        monthRequest.serviceName = serviceName;
        monthRequest.serviceType = serviceType;
        monthRequest.remark = remark;

        Log("MidasMonthCharge() : zoneId = " + monthRequest.zoneId);
        Log("MidasMonthCharge() : serviceCode = " + monthRequest.serviceCode);
        Log("MidasMonthCharge() : serviceName = " + monthRequest.serviceName);
        Log("MidasMonthCharge() : serviceType = " + String.valueOf(monthRequest.serviceType));
        Log("MidasMonthCharge() : remark = " + monthRequest.remark);

        //ChargeStart
        launchPay(monthRequest);
    }

    public void SubscribeChargeEX(String MonthEXOldTimServiceName) {
        Log("SubscribeChargeEX()");
    }

    /**
     * Sends a network query of type NET_REQ_MP instead of a payment. Its reply arrives in
     * MidasNetFinish, MidasNetError or MidasNetStop, not in MidasPayCallBack, and
     * launchPayProcessCheck does not guard it.
     */
    public void PromotionInfoRequest(String zoneID) {
        Log("PromotionInfoRequest()");
        setDefaultRequestInfo(netRequest);

        netRequest.zoneId = zoneID;
        Log("PromotionInfoRequest() : zoneId = " + zoneID);

        netRequest.reqType = APMidasNetRequest.NET_REQ_MP;
        Log("PromotionInfoRequest() : reqType = " + netRequest.reqType);

        try {
            // postDelayed with a delay of 0 runs the SDK call later on the handler's thread
            // instead of inline; the try covers only the posting, not exceptions thrown inside
            // run.
            MainActivity.GetHandlerMain().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log("PromotionInfoRequest() : APMidasPayAPI.launchNet = " + netRequest.toString());
                    APMidasPayAPI.launchNet(mainActivity, netRequest, MidasManager.this);
                }
            }, 0);
        } catch (Exception e) {
            Log("PromotionInfoRequest() : Exception = " + ((e.getMessage() == null) ? "" : e.getMessage()) + ", StackTrace = ");
            e.printStackTrace();
        }
    }

    /**
     * The SDK version lookups have their own try, so a failure there does not stop the payment.
     * When the posted runnable runs, it cancels any pending fallback. It calls
     * APMidasPayAPI.launchPay only if no payment is open, so a request made while one is open is
     * dropped and no result is sent to Unity.
     */
    private void launchPay(final APMidasBaseRequest request){
        Log("launchPay() : request class = " + request.getClass().getName());
        Log("launchPay() : request = " + request.toString());

        try {
            Log("launchPay() : Midas Plugin Version = " + APMidasPayAPI.getMidasPluginVersion());
            Log("launchPay() : Midas Core Version = " + APMidasPayAPI.getMidasCoreVersion(mainActivity));
        } catch (Exception e) {
            Log("launchPay() : Exception = " + ((e.getMessage() == null) ? "" : e.getMessage()) + ", StackTrace = ");
            e.printStackTrace();
        }

        try {
            MainActivity.GetHandlerMain().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cancels the previous fallback before launching, so an old timer cannot
                    // report failure for this payment.
                    if (launchPayFailProcessRunnable != null) {
                        MainActivity.GetHandlerMain().removeCallbacks(launchPayFailProcessRunnable);
                        launchPayFailProcessRunnable = null;
                    }

                    if (!launchPayProcessCheck) {
                        // The flag is set before the SDK call, so an OnResume that arrives during
                        // the payment sees it as open and arms the fallback.
                        launchPayProcessCheck = true;

                        Log("launchPay() : APMidasPayAPI.launchNet = " + request.toString());
                        APMidasPayAPI.launchPay(mainActivity, request, MidasManager.this);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Log("launchPay() : Exception = " + ((e.getMessage() == null) ? "" : e.getMessage()) + ", StackTrace = ");
            e.printStackTrace();
        }
    }

    protected MainActivity getParentActivity() {
        return mainActivity;
    }

    protected void setParentActivity(MainActivity mainActivity) {
        Log("setParentActivity() : parentActivity = " + mainActivity);
        this.mainActivity = mainActivity;
    }

    /**
     * Builds the payload for MidasCashChargeResult. The SDK callback and the local failures
     * (resultCode -1, zeros, empty extendInfo) share this one shape; the texts are quoted as JSON
     * strings.
     */
    private void sendLaunchPayResultJson(int resultCode, int realSaveNum, int payChannel, int payState, int provideState, String resultMsg, String extendInfo) {
        // Locale.CHINA affects only the %d fields. For example, code -1 with message Need Login
        // gives {\t"resultCode" : -1,\t"realSaveNum" : 0, ... \t"resultMsg" : "Need
        // Login",\t"extendInfo" : ""}, where \t is a real tab.
        final String sMidasPayCallBackInfo = String.format(Locale.CHINA,
                "{" +
                "\t\"resultCode\" : %d," +
                "\t\"realSaveNum\" : %d," +
                "\t\"payChannel\" : %d," +
                "\t\"payState\" : %d," +
                "\t\"provideState\" : %d," +
                "\t\"resultMsg\" : %s," +
                "\t\"extendInfo\" : %s" +
                "}", resultCode, realSaveNum, payChannel, payState, provideState, JSONObject.quote(resultMsg), JSONObject.quote(extendInfo));

        try {
            Log("sendLaunchPayResultJson() : send Unity json = " + sMidasPayCallBackInfo);
            // Calls the MidasCashChargeResult method on the Unity object BscPlugin.PluginManager;
            // an exception while sending is only logged.
            UnityPlayer.UnitySendMessage("BscPlugin.PluginManager", "MidasCashChargeResult", sMidasPayCallBackInfo);
        } catch (Exception e) {
            Log("sendLaunchPayResultJson() : Exception = " + ((e.getMessage() == null) ? "" : e.getMessage()) + ", StackTrace = ");
            e.printStackTrace();
        }
    }

    @Override
    public void MidasPayCallBack(APMidasResponse response) {
        Log("MidasPayCallBack() : resultCode = " + response.resultCode);
        Log("MidasPayCallBack() : resultMsg = " + response.resultMsg);
        Log("MidasPayCallBack() : payChannel = " + response.payChannel);
        Log("MidasPayCallBack() : payState = " + response.payState);
        Log("MidasPayCallBack() : provideState = " + response.provideState);
        Log("MidasPayCallBack() : realSaveNum = " + response.realSaveNum);
        Log("MidasPayCallBack() : resultInerCode = " + response.resultInerCode);
        Log("MidasPayCallBack() : extendInfo = " + response.extendInfo);

        switch(response.resultCode){
        case -1: //发生错误
            Log("MidasPayCallBack() : PAYRESULT_ERROR");
            break;
        case 0: //购买道具成功
            Log("MidasPayCallBack() : PAYRESULT_SUCC");
            break;
        case 2://玩家取消支付
            Log("MidasPayCallBack() : PAYRESULT_CANCEL");
            break;
        case 3://支付参数错误
            Log("MidasPayCallBack() : PAYRESULT_PARAMERROR");
            break;
        }

        switch(response.payState){
            case 0://支付成功
                Log("MidasPayCallBack() : PAYSTATE_PAYSUCC");
                break;
            case 1://取消购买
                Log("MidasPayCallBack() : PAYSTATE_PAYCANCEL");
                break;
            case 2://购买失败
                Log("MidasPayCallBack() : PAYSTATE_PAYERROR");
                break;
        }

        // Clearing the flag lets launchPay accept the next request; cancelling the fallback stops
        // it from sending a second, failure result after this real one.
        launchPayProcessCheck = false;
        if (launchPayFailProcessRunnable != null) {
            MainActivity.GetHandlerMain().removeCallbacks(launchPayFailProcessRunnable);
            launchPayFailProcessRunnable = null;
        }

        sendLaunchPayResultJson(response.resultCode, response.realSaveNum, response.payChannel, response.payState, response.provideState, response.resultMsg, response.extendInfo);
    }

    @Override
    public void MidasPayNeedLogin() {
        Log("MidasPayNeedLogin()");

        sendLaunchPayResultJson(-1, 0, 0, 0, 0, "Need Login", "");
    }

    @Override
    public void MidasNetError(String type, int statusCode, String reason) {
        Log("MidasNetError() : type = " + type + ", code = " + statusCode + ", msg = " + reason);

        final String sMidasUpdateGoodsInfoError = String.format(Locale.CHINA,
                "{\t\"type\" : %s," +
                "\t\"code\" : %d," +
                "\t\"msg\" : %s}",
                JSONObject.quote(type.toString()), statusCode, JSONObject.quote(reason.toString()));

        try {
            UnityPlayer.UnitySendMessage("BscPlugin.PluginManager", "MidasUpdateGoodsInfoError", sMidasUpdateGoodsInfoError);
        } catch (Exception e) {
            Log("MidasNetError() : Exception = " + ((e.getMessage() == null) ? "" : e.getMessage()) + ", StackTrace = ");
            e.printStackTrace();
        }

    }

    @Override
    public void MidasNetFinish(String type, String message) {
        Log("MidasNetFinish() : type = " + type + ", json = " + message);

        UnityPlayer.UnitySendMessage("BscPlugin.PluginManager", "MidasUpdateGoodsInfo", message);
    }

    @Override
    public void MidasNetStop(String type) {
        Log("MidasNetStop() : tpye = " + type);

        UnityPlayer.UnitySendMessage("BscPlugin.PluginManager", "MidasUpdateGoodsInfoStop", type);
    }

}
