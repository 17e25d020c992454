// Stand-in for the Unity engine's player class (Unity is not rebuilt here): only the static
// field currentActivity, which the plug-ins read (UnityMaxNativeAds by reflection).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
