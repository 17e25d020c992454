// Stand-in for the Audience Network SDK (an ad service, not rebuilt): initialize marks the
// application as initialized and reports success to the listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AudienceNetworkAds {
    private static Context initializedApp;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initializedApp != null && initializedApp == context.getApplicationContext();
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder(context.getApplicationContext());
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        private final boolean success;
        private final String message;

        InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class InitSettingsBuilder {
        private final Context app;
        private InitListener listener;
        private String mediationService;

        InitSettingsBuilder(Context app) {
            this.app = app;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public InitSettingsBuilder withMediationService(String mediationService) {
            this.mediationService = mediationService;
            return this;
        }

        /**
         * Here initialization always reports success with a fixed message after one main-looper
         * post, while the Audience Network SDK sets itself up and can report a failed result.
         */
        public void initialize() {
            new Handler(Looper.getMainLooper()).post(() -> {
                initializedApp = app;
                Log.i("AudienceNetwork", "initialized" + (mediationService == null ? "" : " for " + mediationService));
                if (listener != null) {
                    listener.onInitialized(new InitResult(true, "Initialized"));
                }
            });
        }
    }
}
