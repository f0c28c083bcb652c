/*
 * Stand-in for Unity's UnityPlayerNativeActivity, which the game's Unity engine brings: a plain Activity.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's class, which creates a UnityPlayer and forwards lifecycle calls.
 */
public class UnityPlayerNativeActivity extends Activity {
}
