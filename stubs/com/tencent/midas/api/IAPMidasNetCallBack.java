package com.tencent.midas.api;

/**
 * Stand-in for the billing SDK's network-request callback (stubs/).
 */
public interface IAPMidasNetCallBack {
    void MidasNetError(String type, int statusCode, String reason);

    void MidasNetFinish(String type, String message);

    void MidasNetStop(String type);
}
