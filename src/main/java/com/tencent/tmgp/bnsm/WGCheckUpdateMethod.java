/*
 * Maps the integer update method of the upgrade check, from 0 to 2, to named constants and back.
 */
package com.tencent.tmgp.bnsm;

/**
 * 定义协助升级的更新方式
 */
public enum WGCheckUpdateMethod {
	NO_UPDATE(0),					// 无更新
	NEED_NORMAL_UPDATE(1),			// 正常更新
	NEED_SAVE_UPDATE(2);			// 安全更新
	
    private final int value;

    private WGCheckUpdateMethod(int value) {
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
     * Returns null for any code outside 0–2, so callers must check for null.
     */
    public static WGCheckUpdateMethod fromValue(int value) {
        for (WGCheckUpdateMethod t : WGCheckUpdateMethod.values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        return null;
    }
}
