package com.tencent.midas.api;

/**
 * Stand-in for the billing SDK's pay result (stubs/).
 */
public class APMidasResponse {
    public int resultCode;
    public String resultMsg = "";
    public int payChannel;
    public int payState;
    public int provideState;
    public int realSaveNum;
    public String resultInerCode = "";
    public String extendInfo = "";
}
