// Stand-in for the Unity engine's host activity: the game's scenes are not rebuilt here.
package com.unity3d.player;

import android.app.Activity;

/**
 * This body is empty, unlike Unity's, which shows the player view.
 */
public class UnityPlayerActivity extends Activity {
}
