/*
 * Loads one AppLovin MAX native ad for a single ad unit into a view inflated from a fixed layout,
 * fits the title size and media height to the laid-out view, and forwards lifecycle and revenue
 * events to a callback keyed by the ad unit id. A caller runs load with a live activity and waits
 * for onAdLoaded. It then checks isReady, takes the view through detachAndGetLoadedNativeAdView to
 * attach it elsewhere, and brackets the showing with notifyDisplayed and notifyHiddenIfNeeded.
 * Every non-private method except the constructor, and every loader listener, synchronizes on the
 * controller, so the held ad, its view and the displayed flag change together. destroy releases
 * the ad and the loader, and a later load builds a new loader.
 */
package com.zenbevio.max.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdkUtils;

class MaxNativeAdController {

    /**
     * Width-to-height ratio used for the media area unless the ad yields a positive media ratio,
     * or a size with positive width and height.
     */
    private static final float DEFAULT_MEDIA_ASPECT_RATIO = 1.4717557F;
    /**
     * Reported ratios are clamped into 0.5 to 2.5: a reported 4.0 becomes 2.5, so a 1000 px wide
     * container gets 400 px of height instead of 250.
     */
    private static final float MEDIA_RATIO_MIN = 1 / 2f;
    private static final float MEDIA_RATIO_MAX = 5 / 2f;
    /**
     * Title sizes are tried in this order, one per layout pass, until the title is no longer
     * truncated; the last one is kept even if it still truncates.
     */
    private static final float TITLE_TEXT_SIZE_PRIMARY_SP = 30f;
    private static final float TITLE_TEXT_SIZE_SECONDARY_SP = 26f;
    private static final float TITLE_TEXT_SIZE_FALLBACK_SP = 24f;

    /**
     * Values in dp, converted with dpToPx. The minimum applies only when no maximum can be
     * computed. The two reserved-below values keep room under the media when the CTA button has no
     * usable position, with and without body text. The body reservation is subtracted from the
     * CTA-based limit when body text is shown.
     */
    private static final int MEDIA_MIN_HEIGHT_DP = 160;
    private static final int MEDIA_GAP_TO_CTA_DP = 16;
    private static final int MEDIA_RESERVED_BELOW_DP = 252;
    private static final int MEDIA_RESERVED_BELOW_NO_BODY_DP = 120;
    private static final int MEDIA_RESERVED_FOR_BODY_DP = 88;
    /**
     * Revenue goes to the callback as whole millionths, always labeled with this currency code.
     */
    private static final long REVENUE_MICROS_MULTIPLIER = 1_000_000L;
    private static final String DEFAULT_CURRENCY_CODE = "USD";
    private static final String TAG = "[native_ad]";

    private final String mAdUnitId;
    /**
     * Application context, used for the loader and for density lookups; an activity is used only
     * to build the ad view.
     */
    private final Context mAppContext;
    /**
     * Created lazily by createLoaderIfNeeded; null after destroy until the next load or
     * listener-free access recreates it.
     */
    private MaxNativeAdLoader mNativeAdLoader;
    private MaxAd mLoadedNativeAd;
    /**
     * Set by load before the result arrives, so during a pending load the view is non-null while
     * mLoadedNativeAd is still null; isReady therefore requires both.
     */
    private MaxNativeAdView mLoadedNativeAdView;
    private UnityMaxNativeAdCallback mCallback;
    /**
     * True from notifyDisplayed until notifyHiddenIfNeeded or a reset, so one display produces at
     * most one onAdHidden.
     */
    private boolean mHasDisplayed;

    MaxNativeAdController(final Context context, final String adUnitId, final UnityMaxNativeAdCallback callback) {
        mAppContext = context.getApplicationContext();
        mAdUnitId = adUnitId;
        mCallback = callback;

        // The loader and its listeners exist before any load is requested.
        createLoaderIfNeeded();
    }

    synchronized void setCallback(final UnityMaxNativeAdCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns false without requesting anything when the activity is null or no loader can be
     * obtained. Otherwise it releases the previous ad and view, builds a fresh view bound to the
     * activity and hands it to the loader. True means only that the request was issued; the
     * outcome arrives through onNativeAdLoaded or onNativeAdLoadFailed.
     */
    synchronized boolean load(final Activity currentActivity) {
        if (currentActivity == null) {
            Log.i(TAG, "load failed because current activity is null adUnitId:" + mAdUnitId);
            return false;
        }

        createLoaderIfNeeded();
        if (mNativeAdLoader == null) {
            Log.i(TAG, "load failed because native ad loader is null adUnitId:" + mAdUnitId);
            return false;
        }

        // The old view is detached from wherever it is shown before being replaced, and its ad is
        // destroyed through the loader.
        destroyLoadedAdOnly();

        // Stored before the result so a failure callback can detach and drop it.
        mLoadedNativeAdView = createNativeAdView(currentActivity);
        mNativeAdLoader.loadAd(mLoadedNativeAdView);
        Log.i(TAG, "load native ad adUnitId:" + mAdUnitId);
        return true;
    }

    synchronized boolean isReady() {
        return mLoadedNativeAd != null && mLoadedNativeAdView != null;
    }

    /**
     * Removes the held view from any parent so the caller can add it to a new container, since an
     * Android view with a parent cannot be added to another. Ownership stays here: a later load,
     * expiry or destroy detaches it again. It returns whatever view is held, so callers check
     * isReady first.
     */
    synchronized MaxNativeAdView detachAndGetLoadedNativeAdView() {
        if (mLoadedNativeAdView == null) {
            return null;
        }
        detachFromParent(mLoadedNativeAdView);
        return mLoadedNativeAdView;
    }

    synchronized void notifyDisplayed() {
        mHasDisplayed = true;
        logBoundViewState(mLoadedNativeAdView, "notifyDisplayed");
        if (mCallback != null) {
            mCallback.onAdDisplayed(mAdUnitId);
        }
    }

    /**
     * Sends onAdHidden only when a display was recorded, then clears the flag, so repeated calls
     * report hidden once.
     */
    synchronized void notifyHiddenIfNeeded() {
        if (mHasDisplayed && mCallback != null) {
            mCallback.onAdHidden(mAdUnitId);
        }
        mHasDisplayed = false;
    }

    /**
     * Releases the held ad and view first, because destroying a single ad goes through the loader
     * that is about to be dropped.
     */
    synchronized void destroy() {
        destroyLoadedAdOnly();
        if (mNativeAdLoader != null) {
            mNativeAdLoader.destroy();
            mNativeAdLoader = null;
        }
        Log.i(TAG, "destroy native ad controller adUnitId:" + mAdUnitId);
    }

    private void createLoaderIfNeeded() {
        // Early return keeps listeners registered only once per loader instance.
        if (mNativeAdLoader != null) {
            return;
        }

        mNativeAdLoader = new MaxNativeAdLoader(mAdUnitId, mAppContext);
        mNativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                synchronized (MaxNativeAdController.this) {
                    // A missing view leaves nothing to show. The ad is released, state is cleared,
                    // and the failure is reported with CODE_INTERNAL_ERROR.
                    if (nativeAdView == null) {
                        if (mNativeAdLoader != null) {
                            mNativeAdLoader.destroy(ad);
                        }
                        mLoadedNativeAd = null;
                        mLoadedNativeAdView = null;
                        mHasDisplayed = false;
                        if (mCallback != null) {
                            mCallback.onAdLoadFailed(mAdUnitId, UnityMaxNativeAds.CODE_INTERNAL_ERROR, "Native ad view is null");
                        }
                        return;
                    }

                    // Both size adjustments post work to later layout passes, so they finish after
                    // onAdLoaded has been sent.
                    logNativeAdAssets(ad);
                    logBoundViewState(nativeAdView, "onNativeAdLoaded_beforeSize");
                    adaptTitleTextSize(nativeAdView);
                    applyMediaAspectRatio(nativeAdView, ad);

                    // Any ad still held is released before being replaced, so at most one ad is
                    // kept alive.
                    if (mLoadedNativeAd != null && mNativeAdLoader != null) {
                        mNativeAdLoader.destroy(mLoadedNativeAd);
                    }

                    mLoadedNativeAd = ad;
                    mLoadedNativeAdView = nativeAdView;
                    mHasDisplayed = false;
                    Log.i(TAG, "native ad loaded adUnitId:" + mAdUnitId);
                    if (mCallback != null) {
                        mCallback.onAdLoaded(mAdUnitId);
                    }
                }
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                // The view built by load is detached and dropped together with any ad; the error
                // code and message are passed through unchanged.
                synchronized (MaxNativeAdController.this) {
                    mLoadedNativeAd = null;
                    if (mLoadedNativeAdView != null) {
                        detachFromParent(mLoadedNativeAdView);
                        mLoadedNativeAdView = null;
                    }
                    mHasDisplayed = false;
                    Log.i(TAG, "native ad load failed adUnitId:" + adUnitId + " code:" + error.getCode() + " message:" + error.getMessage());
                    if (mCallback != null) {
                        mCallback.onAdLoadFailed(mAdUnitId, error.getCode(), error.getMessage());
                    }
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Clicks are only logged and forwarded; no state changes.
                synchronized (MaxNativeAdController.this) {
                    Log.i(TAG, "native ad clicked adUnitId:" + mAdUnitId);
                    if (mCallback != null) {
                        mCallback.onAdClicked(mAdUnitId);
                    }
                }
            }

            @Override
            public void onNativeAdExpired(final MaxAd ad) {
                synchronized (MaxNativeAdController.this) {
                    Log.i(TAG, "native ad expired adUnitId:" + mAdUnitId);
                    // Expiry drops the ad and its view but keeps the loader, so a later load can
                    // reuse it. A displayed ad is still reported hidden when its screen closes.
                    final boolean displayed = mHasDisplayed;
                    // destroyLoadedAdOnly resets the displayed flag, hence the save and restore
                    // around it.
                    destroyLoadedAdOnly();
                    mHasDisplayed = displayed;
                }
            }
        });
        // Does nothing without a callback. A null network name is sent as an empty string, the
        // precision string is mapped to an int, and negative revenue is clamped to zero before
        // conversion.
        mNativeAdLoader.setRevenueListener(ad -> {
            synchronized (MaxNativeAdController.this) {
                if (mCallback == null) {
                    return;
                }
                final String networkName = ad.getNetworkName() != null ? ad.getNetworkName() : "";
                final int precisionType = mapRevenuePrecision(ad.getRevenuePrecision());
                // Rounded to the nearest micro: 0.0123456 becomes 12345.6, sent as 12346.
                final long valueMicros = Math.round(Math.max(0D, ad.getRevenue()) * REVENUE_MICROS_MULTIPLIER);
                mCallback.onAdRevenuePaid(mAdUnitId, networkName, precisionType, valueMicros, DEFAULT_CURRENCY_CODE);
            }
        });
    }

    /**
     * The binder maps layout view ids to ad asset slots; the sizing and logging helpers look up
     * the same ids later. The activity supplies the inflation context.
     */
    private MaxNativeAdView createNativeAdView(final Activity currentActivity) {
        final MaxNativeAdViewBinder maxNativeAdViewBinder = new MaxNativeAdViewBinder.Builder(R.layout.view_max_native_ad)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setStarRatingContentViewGroupId(R.id.star_rating_view)
                .setAdvertiserTextViewId(R.id.advertiser_text_view)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.options_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build();
        return new MaxNativeAdView(maxNativeAdViewBinder, currentActivity);
    }

    /**
     * Chooses the ratio from the native ad's media ratio when positive, else from the ad size when
     * both dimensions are positive, else the default, clamping either reported value. Body
     * visibility is decided now; the height is resolved in a posted task.
     */
    private void applyMediaAspectRatio(final MaxNativeAdView nativeAdView, final MaxAd ad) {
        if (nativeAdView == null) {
            return;
        }

        final View mediaContainer = nativeAdView.findViewById(R.id.media_view_container);
        if (mediaContainer == null) {
            return;
        }

        float ratio = DEFAULT_MEDIA_ASPECT_RATIO;
        if (ad != null) {
            final com.applovin.mediation.nativeAds.MaxNativeAd maxNativeAd = ad.getNativeAd();
            if (maxNativeAd != null) {
                final float nativeRatio = maxNativeAd.getMediaContentAspectRatio();
                if (nativeRatio > 0) {
                    ratio = Math.max(MEDIA_RATIO_MIN, Math.min(MEDIA_RATIO_MAX, nativeRatio));
                } else {
                    final AppLovinSdkUtils.Size adSize = ad.getSize();
                    // Example: a 300x250 ad size gives 1.2, already inside the clamp range.
                    if (adSize != null && adSize.getWidth() > 0 && adSize.getHeight() > 0) {
                        ratio = Math.max(MEDIA_RATIO_MIN, Math.min(MEDIA_RATIO_MAX, (float) adSize.getWidth() / adSize.getHeight()));
                    }
                }
            }
        }
        final boolean hasBody = hasBodyText(ad, nativeAdView);
        // Set before the posted task so the next layout already includes or omits the body's
        // space.
        updateBodyVisibility(nativeAdView, hasBody);
        final float finalRatio = ratio;

        // Sizes are only known after layout, so the media height is resolved on the next pass.
        mediaContainer.post(() -> {
            final ViewGroup.LayoutParams params = mediaContainer.getLayoutParams();
            final int containerWidth = mediaContainer.getWidth();
            // Zero when the container has not been measured yet; otherwise at least 1. Example:
            // width 1080 at ratio 1.2 gives 900.
            final int desiredHeight = containerWidth > 0 ? Math.max(1, Math.round(containerWidth / finalRatio)) : 0;

            final int maxHeight = calculateMaxAllowedMediaHeight(nativeAdView, mediaContainer, hasBody);
            final int minHeight = dpToPx(MEDIA_MIN_HEIGHT_DP);
            final int finalHeight;
            // With a known maximum the desired height is capped by it, or the maximum is used when
            // width is unknown; the minimum is not applied. Without one, the minimum is the floor.
            // Example at density 3: desired 900 and maximum 700 give 700; maximum 0 gives max(480,
            // 900) = 900.
            if (maxHeight > 0) {
                final int base = desiredHeight > 0 ? desiredHeight : maxHeight;
                finalHeight = Math.max(1, Math.min(base, maxHeight));
            } else {
                finalHeight = Math.max(minHeight, desiredHeight);
            }

            if (params instanceof ConstraintLayout.LayoutParams) {
                final ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) params;
                constraintParams.height = finalHeight;
                // Clearing dimensionRatio makes ConstraintLayout use the explicit height instead
                // of deriving one from a ratio in the layout.
                constraintParams.dimensionRatio = null;
                mediaContainer.setLayoutParams(constraintParams);
                Log.i(TAG, "media height resolved adUnitId:" + mAdUnitId + " ratio:" + finalRatio + " width:" + containerWidth + " desiredHeight:" + desiredHeight + " maxAllowedHeight:" + maxHeight + " finalHeight:" + finalHeight + " hasBodyText:" + hasBody + " layoutParams:constraint");
                logBoundViewState(nativeAdView, "onNativeAdLoaded_afterSize");
                return;
            }

            // Other layout params only get the height.
            params.height = finalHeight;
            mediaContainer.setLayoutParams(params);
            Log.i(TAG, "media height resolved adUnitId:" + mAdUnitId + " ratio:" + finalRatio + " width:" + containerWidth + " desiredHeight:" + desiredHeight + " maxAllowedHeight:" + maxHeight + " finalHeight:" + finalHeight + " hasBodyText:" + hasBody + " layoutParams:generic");
            logBoundViewState(nativeAdView, "onNativeAdLoaded_afterSize");
        });
    }

    /**
     * Logs the ad's raw assets in one line, stopping with a marker at the first null level; text
     * fields go through truncateForLog.
     */
    private void logNativeAdAssets(final MaxAd ad) {
        if (ad == null) {
            Log.i(TAG, "asset snapshot adUnitId:" + mAdUnitId + " nativeAd:null");
            return;
        }

        final com.applovin.mediation.nativeAds.MaxNativeAd maxNativeAd = ad.getNativeAd();
        if (maxNativeAd == null) {
            Log.i(TAG, "asset snapshot adUnitId:" + mAdUnitId + " maxNativeAd:null");
            return;
        }

        final com.applovin.mediation.nativeAds.MaxNativeAd.MaxNativeAdImage icon = maxNativeAd.getIcon();
        final com.applovin.mediation.nativeAds.MaxNativeAd.MaxNativeAdImage mainImage = maxNativeAd.getMainImage();

        final String iconUri = icon != null && icon.getUri() != null ? icon.getUri().toString() : "";
        final String mainImageUri = mainImage != null && mainImage.getUri() != null ? mainImage.getUri().toString() : "";
        final AppLovinSdkUtils.Size adSize = ad.getSize();
        final String sizeText = adSize != null ? adSize.getWidth() + "x" + adSize.getHeight() : "null";

        Log.i(TAG, "asset snapshot"
                + " adUnitId:" + mAdUnitId
                + " title:" + truncateForLog(maxNativeAd.getTitle())
                + " body:" + truncateForLog(maxNativeAd.getBody())
                + " cta:" + truncateForLog(maxNativeAd.getCallToAction())
                + " advertiser:" + truncateForLog(maxNativeAd.getAdvertiser())
                + " iconUri:" + truncateForLog(iconUri)
                + " mainImageUri:" + truncateForLog(mainImageUri)
                + " iconViewFromNetwork:" + (maxNativeAd.getIconView() != null)
                + " mediaViewFromNetwork:" + (maxNativeAd.getMediaView() != null)
                + " optionsViewFromNetwork:" + (maxNativeAd.getOptionsView() != null)
                + " mediaRatio:" + maxNativeAd.getMediaContentAspectRatio()
                + " adSize:" + sizeText);
    }

    /**
     * Logs what is actually bound into the view for the given phase. Options children are reported
     * as -1 when the options view is missing or is not a ViewGroup.
     */
    private void logBoundViewState(final MaxNativeAdView nativeAdView, final String phase) {
        if (nativeAdView == null) {
            Log.i(TAG, "view snapshot phase:" + phase + " adUnitId:" + mAdUnitId + " nativeAdView:null");
            return;
        }

        final TextView titleTextView = nativeAdView.findViewById(R.id.title_text_view);
        final TextView bodyTextView = nativeAdView.findViewById(R.id.body_text_view);
        final TextView advertiserTextView = nativeAdView.findViewById(R.id.advertiser_text_view);
        final Button ctaButton = nativeAdView.findViewById(R.id.cta_button);
        final ImageView iconImageView = nativeAdView.findViewById(R.id.icon_image_view);
        final View mediaContainer = nativeAdView.findViewById(R.id.media_view_container);
        final View optionsView = nativeAdView.findViewById(R.id.options_view);
        final ViewGroup optionsGroup = optionsView instanceof ViewGroup ? (ViewGroup) optionsView : null;

        Log.i(TAG, "view snapshot"
                + " phase:" + phase
                + " adUnitId:" + mAdUnitId
                + " titleText:" + truncateForLog(titleTextView != null ? String.valueOf(titleTextView.getText()) : "")
                + " bodyText:" + truncateForLog(bodyTextView != null ? String.valueOf(bodyTextView.getText()) : "")
                + " advertiserText:" + truncateForLog(advertiserTextView != null ? String.valueOf(advertiserTextView.getText()) : "")
                + " ctaText:" + truncateForLog(ctaButton != null ? String.valueOf(ctaButton.getText()) : "")
                + " iconDrawableBound:" + (iconImageView != null && iconImageView.getDrawable() != null)
                + " mediaContainerSize:" + (mediaContainer != null ? mediaContainer.getWidth() + "x" + mediaContainer.getHeight() : "null")
                + " optionsContainerClass:" + (optionsView != null ? optionsView.getClass().getSimpleName() : "null")
                + " optionsChildren:" + (optionsGroup != null ? optionsGroup.getChildCount() : -1)
                + " optionsChildTypes:" + describeOptionsChildren(optionsGroup));
    }

    /**
     * Returns 0, meaning unknown, when the root view or media container has no usable position
     * yet. With a usable CTA button the limit is the space from the media top to the CTA top minus
     * the gap, minus the body reservation when body text shows; otherwise a fixed reservation is
     * kept below the media. Never negative.
     */
    private int calculateMaxAllowedMediaHeight(final MaxNativeAdView nativeAdView, final View mediaContainer, final boolean hasBody) {
        final int nativeAdViewHeight = nativeAdView.getHeight();
        if (nativeAdViewHeight <= 0) {
            return 0;
        }

        final int mediaTopInNativeAdView = mediaContainer.getTop();
        if (mediaTopInNativeAdView < 0) {
            return 0;
        }

        final View ctaButton = nativeAdView.findViewById(R.id.cta_button);
        if (ctaButton == null || ctaButton.getTop() <= 0) {
            // Example at density 2: root 1600, media top 200, with body gives 1600 - 200 - 504 =
            // 896.
            return Math.max(0, nativeAdViewHeight - mediaTopInNativeAdView - dpToPx(hasBody ? MEDIA_RESERVED_BELOW_DP : MEDIA_RESERVED_BELOW_NO_BODY_DP));
        }
        final int maxAllowedHeight = ctaButton.getTop() - dpToPx(MEDIA_GAP_TO_CTA_DP) - mediaTopInNativeAdView;
        // Example at density 3: CTA top 1500, media top 300 gives 1500 - 48 - 300 = 1152, or 1152
        // - 264 = 888 with body text.
        return Math.max(0, hasBody ? maxAllowedHeight - dpToPx(MEDIA_RESERVED_FOR_BODY_DP) : maxAllowedHeight);
    }

    /**
     * The asset body counts when non-empty, even if only spaces; bound text counts only when
     * non-blank after trimming.
     */
    private boolean hasBodyText(final MaxAd ad, final MaxNativeAdView nativeAdView) {
        if (ad != null) {
            final com.applovin.mediation.nativeAds.MaxNativeAd maxNativeAd = ad.getNativeAd();
            if (maxNativeAd != null && !TextUtils.isEmpty(maxNativeAd.getBody())) {
                return true;
            }
        }

        if (nativeAdView == null) {
            return false;
        }

        final TextView bodyTextView = nativeAdView.findViewById(R.id.body_text_view);
        if (bodyTextView == null) {
            return false;
        }

        final CharSequence text = bodyTextView.getText();
        return text != null && !TextUtils.isEmpty(text.toString().trim());
    }

    private void updateBodyVisibility(final MaxNativeAdView nativeAdView, final boolean visible) {
        if (nativeAdView == null) {
            return;
        }

        final TextView bodyTextView = nativeAdView.findViewById(R.id.body_text_view);
        if (bodyTextView == null) {
            return;
        }

        // GONE removes the body's space from layout, which lets the media area grow into it.
        bodyTextView.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    private int dpToPx(final int dp) {
        final float density = mAppContext.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: 16 dp at density 2.625 is 42 px.
        return Math.round(dp * density);
    }

    /**
     * Starts at the largest size, then each posted check runs after the size change has been
     * applied to the text layout and steps down only while the title is truncated. The final
     * posted task only logs the outcome.
     */
    private void adaptTitleTextSize(final MaxNativeAdView nativeAdView) {
        if (nativeAdView == null) {
            return;
        }
        final TextView titleTextView = nativeAdView.findViewById(R.id.title_text_view);
        if (titleTextView == null) {
            return;
        }

        // Step the title size down after each layout pass while it still gets truncated.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_PRIMARY_SP);
        titleTextView.post(() -> {
            if (!isTitleTruncatedAtMaxLines(titleTextView)) {
                Log.i(TAG, "title text size resolved adUnitId:" + mAdUnitId + " sizeSp:" + TITLE_TEXT_SIZE_PRIMARY_SP + " lineCount:" + titleTextView.getLineCount() + " truncated:false");
                return;
            }

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SECONDARY_SP);
            titleTextView.post(() -> {
                if (!isTitleTruncatedAtMaxLines(titleTextView)) {
                    Log.i(TAG, "title text size resolved adUnitId:" + mAdUnitId + " sizeSp:" + TITLE_TEXT_SIZE_SECONDARY_SP + " lineCount:" + titleTextView.getLineCount() + " truncated:false");
                    return;
                }

                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_FALLBACK_SP);
                titleTextView.post(() -> Log.i(TAG, "title text size resolved adUnitId:" + mAdUnitId + " sizeSp:" + TITLE_TEXT_SIZE_FALLBACK_SP + " lineCount:" + titleTextView.getLineCount() + " truncated:" + isTitleTruncatedAtMaxLines(titleTextView)));
            });
        });
    }

    /**
     * True when the layout has more lines than allowed, or the last visible line is ellipsized.
     * Example: maxLines 2 and three laid-out lines is true. False while no layout exists or max
     * lines is non-positive, so an unmeasured title keeps its current size.
     */
    private static boolean isTitleTruncatedAtMaxLines(final TextView textView) {
        if (textView == null || textView.getLayout() == null) {
            return false;
        }
        final int lineCount = textView.getLayout().getLineCount();
        if (lineCount <= 0) {
            return false;
        }
        final int maxLines = textView.getMaxLines();
        if (maxLines <= 0) {
            return false;
        }
        final int lastVisibleLine = Math.min(lineCount, maxLines) - 1;
        if (lastVisibleLine < 0) {
            return false;
        }
        return lineCount > maxLines || textView.getLayout().getEllipsisCount(lastVisibleLine) > 0;
    }

    /**
     * Names at most the first three children: five children give "[A,B,C,...]", none gives "[]",
     * and a missing group gives "null".
     */
    private static String describeOptionsChildren(final ViewGroup optionsGroup) {
        if (optionsGroup == null) {
            return "null";
        }

        final int childCount = optionsGroup.getChildCount();
        if (childCount == 0) {
            return "[]";
        }

        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        final int maxChildren = Math.min(childCount, 3);
        for (int i = 0; i < maxChildren; i++) {
            final View child = optionsGroup.getChildAt(i);
            if (i > 0) {
                builder.append(",");
            }
            builder.append(child != null ? child.getClass().getSimpleName() : "null");
        }
        if (childCount > maxChildren) {
            builder.append(",...");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Line breaks become spaces so each log entry stays on one line; longer text keeps its first
     * 80 characters plus "...". Null or empty input gives "".
     */
    private static String truncateForLog(final String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        final String normalized = value.replace('\n', ' ').replace('\r', ' ');
        final int maxLength = 80;
        if (normalized.length() <= maxLength) {
            return normalized;
        }
        return normalized.substring(0, maxLength) + "...";
    }

    /**
     * Keeps the loader for reuse, destroys only the held ad, detaches its view, and clears the
     * displayed flag.
     */
    private void destroyLoadedAdOnly() {
        if (mLoadedNativeAd != null && mNativeAdLoader != null) {
            mNativeAdLoader.destroy(mLoadedNativeAd);
        }
        mLoadedNativeAd = null;
        if (mLoadedNativeAdView != null) {
            detachFromParent(mLoadedNativeAdView);
        }
        mLoadedNativeAdView = null;
        mHasDisplayed = false;
    }

    /**
     * No-op when the view has no parent or its parent is not a ViewGroup.
     */
    private static void detachFromParent(final MaxNativeAdView nativeAdView) {
        ViewParent parent = nativeAdView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(nativeAdView);
        }
    }

    /**
     * Case-insensitive mapping: exact 3, publisher_defined 2, estimated 1; empty, null or any
     * other value 0.
     */
    private static int mapRevenuePrecision(final String revenuePrecision) {
        if (TextUtils.isEmpty(revenuePrecision)) {
            return 0;
        }
        if ("exact".equalsIgnoreCase(revenuePrecision)) {
            return 3;
        }
        if ("publisher_defined".equalsIgnoreCase(revenuePrecision)) {
            return 2;
        }
        if ("estimated".equalsIgnoreCase(revenuePrecision)) {
            return 1;
        }
        return 0;
    }
}
