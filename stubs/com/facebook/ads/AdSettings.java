// Stand-in for the Audience Network SDK (an ad service, not rebuilt): test mode marks the
// banner's creative as a test ad; a debug build logs each load.
package com.facebook.ads;

public final class AdSettings {
    static boolean testMode;
    static boolean debugBuild;

    private AdSettings() {
    }

    public static void setTestMode(boolean enable) {
        testMode = enable;
    }

    public static void setDebugBuild(boolean enable) {
        debugBuild = enable;
    }
}
