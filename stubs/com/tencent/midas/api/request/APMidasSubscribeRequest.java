package com.tencent.midas.api.request;

/**
 * Stand-in for the billing SDK's subscription charge (stubs/).
 */
public class APMidasSubscribeRequest extends APMidasBaseRequest {
    public String serviceCode = "";
    public String serviceName = "";
    public String productId = "";
}
