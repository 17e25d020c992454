// Stand-in for AppLovin MAX's native ad content (an ad service, not rebuilt): texts, images and
// the media view that the loader builds.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

public class MaxNativeAd {
    public static class MaxNativeAdImage {
        private final Drawable mDrawable;

        public MaxNativeAdImage(Drawable drawable) {
            mDrawable = drawable;
        }

        Drawable getDrawable() {
            return mDrawable;
        }

        /** The stand-in draws its images locally, so they have no address. */
        public Uri getUri() {
            return null;
        }
    }

    private final String mTitle;
    private final String mBody;
    private final String mCallToAction;
    private final String mAdvertiser;
    private final MaxNativeAdImage mIcon;
    private final MaxNativeAdImage mMainImage;
    private final View mMediaView;
    private final float mMediaContentAspectRatio;

    public MaxNativeAd(String title, String body, String callToAction, String advertiser,
                       MaxNativeAdImage icon, MaxNativeAdImage mainImage, View mediaView,
                       float mediaContentAspectRatio) {
        mTitle = title;
        mBody = body;
        mCallToAction = callToAction;
        mAdvertiser = advertiser;
        mIcon = icon;
        mMainImage = mainImage;
        mMediaView = mediaView;
        mMediaContentAspectRatio = mediaContentAspectRatio;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public String getAdvertiser() {
        return mAdvertiser;
    }

    public MaxNativeAdImage getIcon() {
        return mIcon;
    }

    public MaxNativeAdImage getMainImage() {
        return mMainImage;
    }

    /** The stand-in network shows the icon as an image, not as a view of its own. */
    public View getIconView() {
        return null;
    }

    public View getMediaView() {
        return mMediaView;
    }

    /** The stand-in network has no options view (ad choices). */
    public View getOptionsView() {
        return null;
    }

    public float getMediaContentAspectRatio() {
        return mMediaContentAspectRatio;
    }
}
