// Stand-in for the Audience Network SDK (an ad service, not rebuilt): showing runs impression,
// completion and close.
package com.facebook.ads;

import android.content.Context;

public class RewardedInterstitialAd extends FullScreenAd<RewardedInterstitialAdExtendedListener> {
    public RewardedInterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    void play(RewardedInterstitialAdExtendedListener listener) {
        listener.onLoggingImpression(this);
        listener.onRewardedInterstitialCompleted();
        listener.onRewardedInterstitialClosed();
    }
}
