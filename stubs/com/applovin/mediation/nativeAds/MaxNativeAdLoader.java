// Stand-in for AppLovin MAX's native ad loader (an ad service, not rebuilt): a load reports, on the
// main looper, a locally drawn ad filled into the given view, then its revenue once.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxNativeAdLoader {
    private static final int MAIN_IMAGE_WIDTH = 1200;
    private static final int MAIN_IMAGE_HEIGHT = 628;

    private final String mAdUnitId;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        mAdUnitId = adUnitId;
        mContext = context.getApplicationContext();
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public void loadAd(MaxNativeAdView nativeAdView) {
        // This stub builds one fixed local ad and calls the listeners right after, on the main
        // looper, unlike AppLovin MAX, which requests an ad from its networks.
        mHandler.post(() -> {
            MaxAd ad = createAd();
            if (nativeAdView != null) {
                nativeAdView.render(ad.getNativeAd(), v -> {
                    if (mListener != null) {
                        mListener.onNativeAdClicked(ad);
                    }
                });
            }
            if (mListener != null) {
                mListener.onNativeAdLoaded(nativeAdView, ad);
            }
            if (mRevenueListener != null) {
                mRevenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    /** Takes the ad's media view out of the view it was filled into. */
    public void destroy(MaxAd ad) {
        View mediaView = ad != null && ad.getNativeAd() != null ? ad.getNativeAd().getMediaView() : null;
        ViewParent parent = mediaView != null ? mediaView.getParent() : null;
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mediaView);
        }
    }

    /** Drops pending loads and the listeners. */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mRevenueListener = null;
    }

    private MaxAd createAd() {
        MaxNativeAd.MaxNativeAdImage mainImage = new MaxNativeAd.MaxNativeAdImage(new ColorDrawable(0xFF5C6BC0));
        ImageView mediaView = new ImageView(mContext);
        mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mediaView.setImageDrawable(mainImage.getDrawable());
        MaxNativeAd nativeAd = new MaxNativeAd("Stand-in native ad",
                "Served by the AppLovin MAX stand-in for ad unit " + mAdUnitId + ".",
                "Install", "AppLovin stand-in",
                new MaxNativeAd.MaxNativeAdImage(new ColorDrawable(0xFFFFA000)), mainImage, mediaView,
                (float) MAIN_IMAGE_WIDTH / MAIN_IMAGE_HEIGHT);
        // Every load reports the same revenue, 0.0025 marked estimated, while AppLovin MAX reports
        // what the serving network paid.
        return new MaxAd(nativeAd, new AppLovinSdkUtils.Size(MAIN_IMAGE_WIDTH, MAIN_IMAGE_HEIGHT),
                "AppLovin", "estimated", 0.0025);
    }
}
