// Stand-in for the Audience Network SDK (an ad service, not rebuilt).
package com.facebook.ads;

public interface RewardedInterstitialAdExtendedListener extends AdListener {
    void onRewardedInterstitialCompleted();

    void onRewardedInterstitialClosed();

    void onRewardedInterstitialActivityDestroyed();
}
