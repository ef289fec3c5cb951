package com.tencent.msdk.consts;

/**
 * Stand-in for the sign-in SDK's platform values (stubs/): the value a login record holds.
 */
public enum EPlatform {
    ePlatform_None(0),
    ePlatform_Weixin(1),
    ePlatform_QQ(2);

    private final int value;

    EPlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }

    public static EPlatform getEnum(int value) {
        for (EPlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return null;
    }
}
