// Stand-in for AppLovin's MAX mediation SDK entry point (an ad service, not rebuilt): one instance
// per application, initialized by the game at start-up; its mediation debugger is a toast of the
// SDK state.
package com.applovin.sdk;

import android.content.Context;
import android.widget.Toast;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;

    private final Context mAppContext;
    private boolean mInitialized;

    private AppLovinSdk(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new AppLovinSdk(appContext);
        }
        return sInstance;
    }

    /** The call that the game makes at start-up. */
    public synchronized void initialize() {
        mInitialized = true;
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    public void showMediationDebugger() {
        Toast.makeText(mAppContext, "Mediation debugger: SDK "
                + (isInitialized() ? "initialized" : "not initialized"), Toast.LENGTH_LONG).show();
    }
}
