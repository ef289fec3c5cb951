/*
 * Gives names to the integer result codes of login and account callbacks: QQ codes are in the
 * 1000s, WX codes in the 2000s, general failures are negative and account-flow codes are in the
 * 3000s. getValue returns the code, and fromValue maps a code back to its constant.
 */
package com.tencent.tmgp.bnsm;

public enum WGCallbackFlag {
    eFlag_QQ_NoAcessToken(1000),
    eFlag_QQ_UserCancel(1001),
    eFlag_QQ_LoginFail(1002),
    eFlag_QQ_NetworkErr(1003),
    eFlag_QQ_NotInstall(1004),
    eFlag_QQ_NotSupportApi(1005),
    eFlag_QQ_AccessTokenExpired(1006),
    eFlag_QQ_PayTokenExpired(1007),

    eFlag_WX_NotInstall(2000),
    eFlag_WX_NotSupportApi(2001),
    eFlag_WX_UserCancel(2002),
    eFlag_WX_UserDeny(2003),
    eFlag_WX_LoginFail(2004),
    eFlag_WX_RefreshTokenSucc(2005),
    eFlag_WX_RefreshTokenFail(2006),
    eFlag_WX_AccessTokenExpired(2007),
    eFlag_WX_RefreshTokenExpired(2008),

    // 错误信息通用回调
    eFlag_Error(-1),

    eFlag_LocalInvalid(-2),
    eFlag_NotInWhiteList(-3),
    eFlag_LbsNeedOpenLocationService(-4),
    eFlag_LbsLocateFail(-5),

    eFlag_NeedLogin(3001),
    eFlag_UrlLogin(3002),
    eFlag_NeedSelectAccount(3003),
    eFlag_AccountRefresh(3004);
	
    private final int value;

    private WGCallbackFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search over all constants; the codes are unique, so fromValue(2005) returns
     * eFlag_WX_RefreshTokenSucc, while an unlisted code such as 0 returns null.
     */
    public static WGCallbackFlag fromValue(int value) {
        for (WGCallbackFlag t : WGCallbackFlag.values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        return null;
    }
}
