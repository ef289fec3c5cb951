package com.tencent.midas.api;

/**
 * Stand-in for the billing SDK's pay callback (stubs/).
 */
public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
