// Stand-in for AppLovin MAX's loaded ad (an ad service, not rebuilt): its native content, size,
// network and revenue in USD.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Here a plain class built from given values; in AppLovin MAX, MaxAd is an interface its SDK
 * supplies.
 */
public class MaxAd {
    private final MaxNativeAd mNativeAd;
    private final AppLovinSdkUtils.Size mSize;
    private final String mNetworkName;
    private final String mRevenuePrecision;
    private final double mRevenue;

    public MaxAd(MaxNativeAd nativeAd, AppLovinSdkUtils.Size size, String networkName,
                 String revenuePrecision, double revenue) {
        mNativeAd = nativeAd;
        mSize = size;
        mNetworkName = networkName;
        mRevenuePrecision = revenuePrecision;
        mRevenue = revenue;
    }

    public MaxNativeAd getNativeAd() {
        return mNativeAd;
    }

    public AppLovinSdkUtils.Size getSize() {
        return mSize;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public String getRevenuePrecision() {
        return mRevenuePrecision;
    }

    public double getRevenue() {
        return mRevenue;
    }
}
