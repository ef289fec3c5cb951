/*
 * Maps the integer status code of an upgrade check request, from 0 to 2, to named constants and
 * back.
 */
package com.tencent.tmgp.bnsm;

/**
 * 定义协助升级的状态码
 */
public enum WGCheckUpdateStatus {
	STATUS_OK(0),								// 正常
	STATUS_CHECKUPDATE_FAILURE(1),				// 升级请求失败
	STATUS_CHECKUPDATE_RESPONSE_IS_NULL(2);		// 后台回包内容未空
	
    private final int value;

    private WGCheckUpdateStatus(int value) {
        this.value = value;
    }

    /**
     * 尝试获得对应的value.
     *
     * @return value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Linear search; for example 1 gives STATUS_CHECKUPDATE_FAILURE, and codes outside 0–2 give
     * null.
     */
    public static WGCheckUpdateStatus fromValue(int value) {
        for (WGCheckUpdateStatus t : WGCheckUpdateStatus.values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        return null;
    }
}
