/*
 * Wraps a Meta rewarded interstitial in the CloudX rewarded adapter contract. load builds a
 * bid-based ad from the placement ID in the server extras and the adm payload, then relays Meta's
 * callbacks to the CloudX listener. show and isAdReady both check that the ad is loaded and not
 * invalidated. destroy releases the Meta ad and drops the listener. The ad field and the hide flag
 * are shared across these calls, so load must run before show, and each new load resets the hide
 * flag.
 */
package io.cloudx.adapter.meta

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedInterstitialAd
import com.facebook.ads.RewardedInterstitialAdExtendedListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ScopedLogger

import java.util.concurrent.atomic.AtomicBoolean

internal class MetaRewardedAdapter(
    private val context: Context,
    adUnitId: String,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?,
) : CloudXRewardedAdapter {

    private val logger: ScopedLogger = CXLogger.forAdUnit("MetaRewardedAdapter", adUnitId)
    private var ad: RewardedInterstitialAd? = null
    /**
     * Makes sure onHide fires at most once per load, whichever of the closed or activity-destroyed
     * callbacks comes first; compareAndSet lets only the first caller through, even across
     * threads.
     */
    private val onAdHiddenCalled = AtomicBoolean(false)

    override fun load() {
        val metaPlacementId = getMetaPlacementId(serverExtras)

        // Empty is rejected as well as null. On failure it reports ADAPTER_INVALID_SERVER_EXTRAS
        // and returns before creating an ad, so ad keeps whatever value it had.
        if (metaPlacementId.isNullOrEmpty()) {
            val errorMessage = "Meta placement ID is null or empty"
            logger.e(errorMessage)
            listener?.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(errorMessage)
            )
            return
        }

        // Reset the onAdHidden flag when loading a new ad
        onAdHiddenCalled.set(false)

        logger.d("Loading rewarded ad for Meta placement: $metaPlacementId")
        val rewardedAd = RewardedInterstitialAd(context, metaPlacementId)
        // Stored before loadAd so that show, isAdReady and destroy can reach the ad at once;
        // isAdReady still returns false until Meta reports the ad loaded.
        ad = rewardedAd

        rewardedAd.loadAd(
            rewardedAd.buildLoadAdConfig()
                .withAdListener(object : RewardedInterstitialAdExtendedListener {
                    override fun onError(ad: Ad?, adError: AdError?) {
                        logger.e("Rewarded ad error for Meta placement $metaPlacementId with error: ${adError?.errorMessage} (${adError?.errorCode})")
                        listener?.onError(adError.toCloudXError())
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        logger.d("Rewarded ad loaded successfully for Meta placement: $metaPlacementId")
                        listener?.onLoad()
                    }

                    override fun onAdClicked(ad: Ad?) {
                        logger.d("Rewarded ad clicked for Meta placement: $metaPlacementId")
                        listener?.onClick()
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                        logger.d("Rewarded ad impression logged for Meta placement: $metaPlacementId")
                        listener?.onImpression()
                    }

                    override fun onRewardedInterstitialCompleted() {
                        logger.d("Rewarded ad completed for Meta placement: $metaPlacementId")
                        listener?.onUserRewarded(reward)
                    }

                    override fun onRewardedInterstitialClosed() {
                        logger.d("Rewarded ad closed for Meta placement: $metaPlacementId")
                        // Either closed or activity-destroyed can end the display, and the shared
                        // flag means the listener sees exactly one onHide per load.
                        if (onAdHiddenCalled.compareAndSet(false, true)) {
                            listener?.onHide()
                        }
                    }

                    override fun onRewardedInterstitialActivityDestroyed() {
                        logger.d("Rewarded ad Activity destroyed for Meta placement: $metaPlacementId")
                        if (onAdHiddenCalled.compareAndSet(false, true)) {
                            listener?.onHide()
                        }
                    }
                })
                .withBid(adm)
                .build()
        )
    }

    override fun show(activity: Activity) {
        // The placement ID is read again only for logging; show does not check it.
        val metaPlacementId = getMetaPlacementId(serverExtras)
        logger.d("Attempting to show rewarded ad for Meta placement: $metaPlacementId")

        // A loaded ad can still be invalidated, so that case is tested separately and reported as
        // ADAPTER_AD_EXPIRED instead of ADAPTER_AD_NOT_READY.
        if (ad?.isAdLoaded == true) {
            // Check if ad is invalidated before showing
            if (ad?.isAdInvalidated == true) {
                val errorMessage = "Rewarded ad is invalidated"
                logger.w("Rewarded ad invalidated for Meta placement: $metaPlacementId")
                listener?.onError(CloudXErrorCode.ADAPTER_AD_EXPIRED.toCloudXError(errorMessage))
                return
            }

            logger.d("Showing rewarded ad for Meta placement: $metaPlacementId")
            ad?.show()
            // onShow is raised here, straight after show(), because no callback in the Meta
            // listener above reports display.
            listener?.onShow()
        } else {
            val errorMessage = "Rewarded ad is not loaded"
            logger.w("Rewarded ad not ready to show for Meta placement: $metaPlacementId (ad not loaded)")
            listener?.onError(CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(errorMessage))
        }
    }

    override fun isAdReady(): Boolean {
        // Comparing against true and false, not negating, keeps the result false when ad is null.
        return ad?.isAdLoaded == true && ad?.isAdInvalidated == false
    }

    override fun destroy() {
        val metaPlacementId = getMetaPlacementId(serverExtras)
        logger.d("Destroying rewarded ad for Meta placement: $metaPlacementId")
        ad?.destroy()
        // Clearing ad makes isAdReady return false and show report not ready; clearing listener
        // means Meta callbacks that arrive after destroy reach no one.
        ad = null
        listener = null
    }
}
