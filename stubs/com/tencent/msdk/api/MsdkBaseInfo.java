package com.tencent.msdk.api;

/**
 * Stand-in for the sign-in SDK's registration values (stubs/): the ids and key the app registers.
 */
public class MsdkBaseInfo {
    public String qqAppId = "";
    public String qqAppKey = "";
    public String wxAppId = "";
    public String offerId = "";
}
