package com.tencent.msdk.tools;

import android.util.Log;

/**
 * Stand-in for the sign-in SDK's logger (stubs/): writes to the Android log under "MSDK".
 */
public class Logger {

    public static void d(String msg) {
        Log.d("MSDK", msg);
    }
}
