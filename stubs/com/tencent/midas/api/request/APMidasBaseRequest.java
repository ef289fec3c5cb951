package com.tencent.midas.api.request;

/**
 * Stand-in for the billing SDK's request fields (stubs/) that every request carries.
 */
public class APMidasBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String pf = "";
    public String pfKey = "";
    public String acctType = "";
    public String zoneId = "";
    public String saveValue = "";
    public int resId;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{offerId=" + offerId + ", openId=" + openId + ", zoneId=" + zoneId
                + ", saveValue=" + saveValue + ", pf=" + pf + "}";
    }
}
