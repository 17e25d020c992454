// Stand-in for the ironSource ad-quality SDK's type "s" (an ad service's SDK, not rebuilt): the
// accessor through which ConfigCallback reports a failed init; it writes the error and message to
// the log.
package com.ironsource.adqualitysdk.sdk.i;

import android.util.Log;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;

final class s {
    static void access$62400(s owner, ISAdQualityInitError error, String message) {
        Log.w("ISAdQuality", "init failed: " + error + " " + message);
    }
}
