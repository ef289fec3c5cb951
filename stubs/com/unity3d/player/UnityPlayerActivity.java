package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's activity (stubs/): a plain Activity with no player view, so
 * that the game's activity runs through Android's own lifecycle and input handling.
 */
public class UnityPlayerActivity extends Activity {
}
