/*
 * Wraps a java.util.Properties: load fills it from a named asset, and get reads single keys from
 * it. A failed load leaves it unchanged, so every get then returns null unless an earlier load
 * succeeded.
 */
package com.tencent.tmgp.bnsm;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * KEY=VALUE settings read from an asset such as config.ini.
 */
public class Config {

    public static final String TAG = "BSC_CONFIG";

    private final Properties values = new Properties();

    /**
     * Returns true when the asset was read; a missing or unreadable asset is only logged.
     */
    public Boolean load(AssetManager assetManager, String fileName) {
        try {
            InputStream in = assetManager.open(fileName);
            try {
                // Properties.load reads the stream as ISO-8859-1 text; a key read by a later load
                // into the same object replaces the earlier value.
                values.load(in);
            } finally {
                // Closing in finally releases the asset even when parsing throws.
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "load(" + fileName + ") : " + (e.getMessage() == null ? "" : e.getMessage()));
            return false;
        }
    }

    /**
     * The value of the key's line, or null when no line names the key.
     */
    public String get(String key) {
        return values.getProperty(key);
    }
}
