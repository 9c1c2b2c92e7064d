// Stand-in for Unity's UnityPlayerActivity, which ships with the Unity engine and isn't rebuilt
// here: a plain Activity, since the project's classes extend it and call none of its members.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's class, creates no UnityPlayer in onCreate.
 */
public class UnityPlayerActivity extends Activity {
}
