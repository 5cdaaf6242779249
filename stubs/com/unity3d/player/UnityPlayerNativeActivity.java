package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity: a plain Activity, with no engine behind it.
 */
public class UnityPlayerNativeActivity extends Activity
{
}
