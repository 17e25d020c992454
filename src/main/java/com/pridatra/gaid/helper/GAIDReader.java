/*
 * Fetches the advertising ID and the limit-ad-tracking flag on a new thread and passes both to a
 * ReaderCallback. The callback runs on that worker thread. On any exception it receives null and
 * false.
 */
package com.pridatra.gaid.helper;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 异步获取 GAID 和 LimitAdTrackingEnabled
 */
public class GAIDReader {

    private static final String TAG = "GAIDReader";

    public interface ReaderCallback {
        void onResult(String gaid, boolean limitAdTracking);
    }

    public static void getGAID(Context context, ReaderCallback callback) {
        new Thread(() -> {
            try {
                // This is a blocking call, which is why it runs off the caller's thread.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String gaid = info.getId();
                boolean limit = info.isLimitAdTrackingEnabled();
                Log.i(TAG, "GAID: " + gaid + " | LimitAdTracking: " + limit);
                if (callback != null) callback.onResult(gaid, limit);
            } catch (Exception e) {
                Log.i(TAG, "get GAID failed,", e);
                if (callback != null) callback.onResult(null, false);
            }
        }).start();
    }

}
