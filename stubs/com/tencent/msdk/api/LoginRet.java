package com.tencent.msdk.api;

/**
 * Stand-in for the sign-in SDK's login record (stubs/), filled by WGPlatform.WGGetLoginRecord.
 */
public class LoginRet {
    public int platform = 0;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String access_token = "";
    public String pay_token = "";
}
