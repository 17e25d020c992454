// Stand-in for AppLovin MAX's native ad view binder (an ad service, not rebuilt): the layout and
// the ids of the views that MaxNativeAdView fills.
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    final int layoutResourceId;
    final int titleTextViewId;
    final int bodyTextViewId;
    final int advertiserTextViewId;
    final int iconImageViewId;
    final int mediaContentViewGroupId;
    final int callToActionButtonId;

    private MaxNativeAdViewBinder(Builder builder) {
        layoutResourceId = builder.mLayoutResourceId;
        titleTextViewId = builder.mTitleTextViewId;
        bodyTextViewId = builder.mBodyTextViewId;
        advertiserTextViewId = builder.mAdvertiserTextViewId;
        iconImageViewId = builder.mIconImageViewId;
        mediaContentViewGroupId = builder.mMediaContentViewGroupId;
        callToActionButtonId = builder.mCallToActionButtonId;
    }

    public static class Builder {
        private final int mLayoutResourceId;
        private int mTitleTextViewId;
        private int mBodyTextViewId;
        private int mAdvertiserTextViewId;
        private int mIconImageViewId;
        private int mMediaContentViewGroupId;
        private int mCallToActionButtonId;

        public Builder(int layoutResourceId) {
            mLayoutResourceId = layoutResourceId;
        }

        public Builder setTitleTextViewId(int id) {
            mTitleTextViewId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            mBodyTextViewId = id;
            return this;
        }

        /** The stand-in's ads carry no star rating, so this group stays empty. */
        public Builder setStarRatingContentViewGroupId(int id) {
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            mAdvertiserTextViewId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            mIconImageViewId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            mMediaContentViewGroupId = id;
            return this;
        }

        /** The stand-in's ads carry no options view, so this group stays empty. */
        public Builder setOptionsContentViewGroupId(int id) {
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            mCallToActionButtonId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
