/*
 * Shows a native ad that was loaded elsewhere in full screen, with a close button. onCreate wires
 * the close button, adjusts margins for system bars and cutouts, and then takes the ad view from
 * the controller registered for the ad unit id passed in the launching intent. When the id,
 * controller or view is missing, it reports a failure through UnityMaxNativeAds and finishes. On
 * destroy, it tells UnityMaxNativeAds the activity closed whenever an id was read.
 */
package com.zenbevio.max.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.applovin.mediation.nativeAds.MaxNativeAdView;

public class MaxNativeAdActivity extends Activity {
    private static final String TAG = "[native_ad]";

    /**
     * Stays empty until bindNativeAdView reads the intent extra, and onDestroy uses that emptiness
     * to decide whether to report closing.
     */
    private String mAdUnitId = "";
    /**
     * The margins are read once from the layout, so each inset pass adds to the original value
     * instead of stacking on the previous pass.
     */
    private int mBaseCloseTopMargin;
    private int mBaseContainerTopMargin;
    private int mBaseContainerBottomMargin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_max_native_fullscreen);

        final View root = findViewById(R.id.max_native_root);
        final FrameLayout adContainer = findViewById(R.id.fl_native_ad_container);
        final ImageButton btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> finish());

        // applySafeAreaInsets runs before binding, so the base margins are captured from the
        // inflated layout before any ad view is added.
        applySafeAreaInsets(root, adContainer, btnClose);
        bindNativeAdView();
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to finish(), the same path as the close button.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A null or empty id means the intent carried none, so no close is reported for it.
        if (!TextUtils.isEmpty(mAdUnitId)) {
            UnityMaxNativeAds.onNativeAdActivityClosed(mAdUnitId);
        }
        super.onDestroy();
    }

    private void bindNativeAdView() {
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and TextUtils.isEmpty treats null
        // and "" alike.
        mAdUnitId = intent.getStringExtra(UnityMaxNativeAds.EXTRA_AD_UNIT_ID);
        if (TextUtils.isEmpty(mAdUnitId)) {
            Log.i(TAG, "native ad show failed because adUnitId is empty");
            finish();
            return;
        }

        final MaxNativeAdController controller = UnityMaxNativeAds.getNativeAdController(mAdUnitId);
        if (controller == null || !controller.isReady()) {
            UnityMaxNativeAds.notifyAdDisplayFailed(mAdUnitId, UnityMaxNativeAds.CODE_AD_NOT_READY, "native ad is not ready");
            finish();
            return;
        }

        // The loaded view moves from the controller to this activity. A null result is reported as
        // CODE_INTERNAL_ERROR rather than as not ready.
        final MaxNativeAdView loadedAdView = controller.detachAndGetLoadedNativeAdView();
        if (loadedAdView == null) {
            UnityMaxNativeAds.notifyAdDisplayFailed(mAdUnitId, UnityMaxNativeAds.CODE_INTERNAL_ERROR, "native ad view is null");
            finish();
            return;
        }

        final FrameLayout adContainer = findViewById(R.id.fl_native_ad_container);
        // Clearing first ensures the container holds only this ad view.
        adContainer.removeAllViews();
        adContainer.addView(loadedAdView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // The display is reported only after the view is attached, so a failed bind never sends a
        // displayed event.
        controller.notifyDisplayed();
        Log.i(TAG, "native ad displayed adUnitId:" + mAdUnitId);
    }

    private void applySafeAreaInsets(View root, FrameLayout adContainer, ImageButton btnClose) {
        // Lets the window draw under system bars and cutouts, so the listener below must keep the
        // close button and ad clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) btnClose.getLayoutParams();
        mBaseCloseTopMargin = closeParams.topMargin;

        FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
        mBaseContainerTopMargin = adParams.topMargin;
        mBaseContainerBottomMargin = adParams.bottomMargin;

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
            );

            // Side insets become root padding, while top and bottom insets go into margins. For
            // example, a 24px status bar over a 16px base close margin gives the close button a
            // topMargin of 40.
            v.setPadding(systemInsets.left, 0, systemInsets.right, 0);

            FrameLayout.LayoutParams closeLayoutParams = (FrameLayout.LayoutParams) btnClose.getLayoutParams();
            closeLayoutParams.topMargin = mBaseCloseTopMargin + systemInsets.top;
            btnClose.setLayoutParams(closeLayoutParams);

            FrameLayout.LayoutParams adLayoutParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
            adLayoutParams.topMargin = mBaseContainerTopMargin + systemInsets.top;
            adLayoutParams.bottomMargin = mBaseContainerBottomMargin + systemInsets.bottom;
            adContainer.setLayoutParams(adLayoutParams);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });

        // Requests a first dispatch, so the margins are set even if the window applied its insets
        // before the listener was attached.
        ViewCompat.requestApplyInsets(root);
    }
}
