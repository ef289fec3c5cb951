/*
 * Drives a once-a-second callback: the constructor posts the first run one second out, and each
 * run reposts itself until stop is called.
 */
package com.tencent.tersafe2.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onCountdownTick once a second on the main thread, from its construction until stop().
 */
public final class CountdownTimer implements Runnable 
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CountdownCallback callback;
    private boolean stopped = false;

    public CountdownTimer(CountdownCallback callback) {
        this.callback = callback;
        handler.postDelayed(this, 1000);
    }

    @Override
    public void run() {
        // The tick runs before the stopped check, so a callback that itself calls stop ends the
        // chain without another post.
        callback.onCountdownTick();
        if (!stopped) {
            handler.postDelayed(this, 1000);
        }
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(this);
    }
}
