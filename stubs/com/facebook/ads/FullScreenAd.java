// Stand-in for the Audience Network SDK (an ad service, not rebuilt): the life of a full-screen
// ad. A load with a bid reports loaded on the main looper; show plays the loaded ad once, on the
// main looper, through the callbacks of play; destroy invalidates the ad and drops its listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private L listener;
    private boolean loaded;
    private boolean invalidated;

    FullScreenAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public AdLoadConfig.Builder<L> buildLoadAdConfig() {
        return new AdLoadConfig.Builder<>();
    }

    public void loadAd(final AdLoadConfig<L> config) {
        listener = config.listener;
        loaded = false;
        main.post(() -> {
            if (invalidated || listener != config.listener || listener == null) {
                return;
            }
            if (!config.hasBid(placementId)) {
                listener.onError(this, AdLoadConfig.noBid());
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
            main.postDelayed(() -> invalidated = true, 60 * 60 * 1000L); // a loaded ad expires in an hour
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean show() {
        if (!loaded || invalidated) {
            return false;
        }
        loaded = false;
        final L shown = listener;
        main.post(() -> {
            if (!invalidated) {
                play(shown);
            }
        });
        return true;
    }

    abstract void play(L listener);

    @Override
    public void destroy() {
        invalidated = true;
        loaded = false;
        listener = null;
    }
}
