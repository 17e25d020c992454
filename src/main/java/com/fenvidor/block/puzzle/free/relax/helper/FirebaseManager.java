package com.fenvidor.block.puzzle.free.relax.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the full-screen push events: "full_push_show" when the popup shows, and "full_push_click"
 * or "full_push_close" when the user answers it, each with its arg and period.
 */
public class FirebaseManager {
    private static FirebaseManager instance;
    private final FirebaseAnalytics analytics;

    private FirebaseManager(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized FirebaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public void logFullPopupEvent(int arg, int period) {
        log("full_push_show", arg, period);
    }

    public void logFullScreenPush(int arg, int period, boolean clicked) {
        log(clicked ? "full_push_click" : "full_push_close", arg, period);
    }

    private void log(String event, int arg, int period) {
        Bundle params = new Bundle();
        params.putInt("arg", arg);
        params.putInt("period", period);
        analytics.logEvent(event, params);
    }
}
