/*
 * Keeps two process-wide static references for the security helper. init stores the application
 * context and registers lifecycle callbacks. Those callbacks record whichever activity last
 * resumed and clear it when that same activity pauses. Both getters return null until init has
 * run, and getCurrentActivity also returns null between a pause and the next resume.
 */
package com.tencent.tersafe2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Holds what the security helper needs from the app: the application context and the activity
 * in front, which the app hands over once from its Application.
 */
public final class TssSdkRuntime 
{
    private static Context appContext = null;
    private static Activity currentActivity = null;

    /**
     * Each call registers one more set of callbacks on the application, and every set writes the
     * same static fields.
     */
    public static void init(Application application) {
        appContext = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The identity check keeps a late pause of an older activity from clearing a newer
                // one that has already resumed.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Null until init has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The app's activity that is showing, or null while none is.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
