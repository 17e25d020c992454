// Stand-in for the Audience Network SDK (an ad service, not rebuilt): a banner view. A load with
// a bid puts a plain creative in the view and reports loaded and the impression on the main
// looper; a tap on a loaded banner reports a click; destroy empties and invalidates it.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final int heightPx;
    private AdListener listener;
    private boolean invalidated;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        heightPx = (int) (adSize.height * context.getResources().getDisplayMetrics().density + 0.5f);
        setOnClickListener(v -> {
            if (listener != null && getChildCount() > 0) {
                listener.onAdClicked(this);
            }
        });
    }

    public AdLoadConfig.Builder<AdListener> buildLoadAdConfig() {
        return new AdLoadConfig.Builder<>();
    }

    public void loadAd(final AdLoadConfig<AdListener> config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (invalidated || listener != config.listener || listener == null) {
                return;
            }
            if (!config.hasBid(placementId)) {
                listener.onError(this, AdLoadConfig.noBid());
                return;
            }
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText(AdSettings.testMode ? "Test Ad" : "Ad");
            creative.setGravity(Gravity.CENTER);
            creative.setTextColor(Color.WHITE);
            creative.setBackgroundColor(Color.rgb(24, 119, 242));
            addView(creative, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
            listener.onAdLoaded(this);
            listener.onLoggingImpression(this);
        });
    }

    @Override
    public boolean isAdInvalidated() {
        return invalidated;
    }

    @Override
    public void destroy() {
        invalidated = true;
        listener = null;
        removeAllViews();
    }
}
