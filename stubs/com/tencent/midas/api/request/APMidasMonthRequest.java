package com.tencent.midas.api.request;

/**
 * Stand-in for the billing SDK's monthly-service charge (stubs/).
 */
public class APMidasMonthRequest extends APMidasBaseRequest {
    public String serviceCode = "";
    public String serviceName = "";
    public int serviceType;
    public String remark = "";
}
