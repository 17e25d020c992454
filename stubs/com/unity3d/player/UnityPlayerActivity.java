// Stand-in for the Unity player's launcher activity (Unity is not rebuilt here): a plain
// activity that sets UnityPlayer.currentActivity when created, as the Unity player does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
