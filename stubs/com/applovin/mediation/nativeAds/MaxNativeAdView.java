// Stand-in for AppLovin MAX's native ad view (an ad service, not rebuilt): inflates the binder's
// layout and fills the bound views with a loaded ad.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder mBinder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        mBinder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    void render(MaxNativeAd ad, View.OnClickListener onCallToActionClick) {
        setText(mBinder.titleTextViewId, ad.getTitle());
        setText(mBinder.bodyTextViewId, ad.getBody());
        setText(mBinder.advertiserTextViewId, ad.getAdvertiser());
        setText(mBinder.callToActionButtonId, ad.getCallToAction());
        ImageView icon = findViewById(mBinder.iconImageViewId);
        if (icon != null && ad.getIcon() != null) {
            icon.setImageDrawable(ad.getIcon().getDrawable());
        }
        ViewGroup media = findViewById(mBinder.mediaContentViewGroupId);
        View mediaView = ad.getMediaView();
        if (media != null && mediaView != null) {
            media.removeAllViews();
            ViewParent parent = mediaView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mediaView);
            }
            media.addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        View callToAction = findViewById(mBinder.callToActionButtonId);
        if (callToAction != null) {
            callToAction.setOnClickListener(onCallToActionClick);
        }
    }

    private void setText(int id, String text) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
