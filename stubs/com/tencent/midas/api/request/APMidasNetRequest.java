package com.tencent.midas.api.request;

/**
 * Stand-in for the billing SDK's network request (stubs/), such as the promotion info query.
 */
public class APMidasNetRequest extends APMidasBaseRequest {
    public static final String NET_REQ_MP = "mp";

    public String reqType = "";
}
