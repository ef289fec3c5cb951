package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player (stubs/): the engine can't be had here, so each message
 * meant for a Unity object is logged under the tag "UnityPlayer" as "object.method(text)".
 */
public class UnityPlayer {

    public static final String TAG = "UnityPlayer";

    /**
     * Unity calls the named method on the named GameObject; this stub only writes the log line.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i(TAG, gameObject + "." + method + "(" + text + ")");
    }
}
