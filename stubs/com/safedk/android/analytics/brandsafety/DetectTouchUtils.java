// Stand-in for SafeDK's touch detection (an ad-safety service, not rebuilt): logs each touch it is told of.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DetectTouchUtils {
    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
        if (event != null) {
            Log.d("SafeDK", "touch " + event.getActionMasked() + " on " + view + " (" + sdkPackage + ")");
        }
    }
}
