/*
 * Connects a Vungle rewarded ad to the CloudX rewarded adapter contract, and follows the same
 * load, show and destroy flow as the interstitial adapter. load checks SDK initialization and the
 * placement ID. It then creates a RewardedAd with a fresh listener and loads it with adm. The
 * listener records Vungle's reward callback in a flag and only acts on it when the ad ends. At
 * that point it hands the constructor's CloudXReward to onUserRewarded before onHide. destroy
 * detaches the listener, so no reward or hide event reaches CloudX after it.
 */
package io.cloudx.adapter.vungle

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.CXLogger

/**
 * reward is the fixed CloudXReward that is sent on a completed reward; nothing from Vungle's
 * reward callback is forwarded.
 */
class VungleRewardedAdapter(
    private val context: Context,
    adUnitId: String,
    private val serverExtras: Bundle,
    private val adm: String,
    private val reward: CloudXReward,
    private var listener: CloudXRewardedAdapterListener?
) : CloudXRewardedAdapter {

    /**
     * Stays null if load fails its checks, and is reset to null by destroy; show and isAdReady
     * both treat null as not ready.
     */
    private var rewardedAd: RewardedAd? = null
    private val logger = CXLogger.forAdUnit("VungleRewardedAdapter", adUnitId)

    override fun load() {
        // The SDK check comes first, so with both problems present only ADAPTER_NOT_INITIALIZED is
        // reported.
        if (!VungleAds.isInitialized()) {
            logger.e("Vungle SDK not initialized")
            listener?.onError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("Vungle SDK not initialized")
            )
            return
        }

        val placementId = serverExtras.getVunglePlacementId()
        // Both a null ID and an empty ID end the load here with ADAPTER_INVALID_SERVER_EXTRAS,
        // before any RewardedAd is created.
        if (placementId.isNullOrEmpty()) {
            logger.e("Vungle placement ID is null or empty")
            listener?.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Vungle placement ID is null or empty")
            )
            return
        }

        logger.d("Loading rewarded ad for Vungle placement: $placementId")

        // Each load builds a new listener, so its reward flag starts false for every loaded ad.
        rewardedAd = RewardedAd(context, placementId, AdConfig()).apply {
            adListener = createAdListener(placementId, listener)
            load(adm)
        }
    }

    override fun show(activity: Activity) {
        val placementId = serverExtras.getVunglePlacementId()
        logger.d("Attempting to show rewarded ad for Vungle placement: $placementId")

        // A null rewardedAd makes this comparison false, so show reports ADAPTER_AD_NOT_READY
        // instead of throwing.
        if (rewardedAd?.canPlayAd() == true) {
            logger.d("Showing rewarded ad for Vungle placement: $placementId")
            rewardedAd?.play(activity)
        } else {
            logger.w("Rewarded ad not ready to show for Vungle placement: $placementId")
            listener?.onError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Rewarded ad is not loaded or ready to play")
            )
        }
    }

    override fun isAdReady(): Boolean {
        return rewardedAd?.canPlayAd() == true
    }

    override fun destroy() {
        val placementId = serverExtras.getVunglePlacementId()
        logger.d("Destroying rewarded ad for Vungle placement: $placementId")
        // Detaching the Vungle listener matters because it keeps its own reference to the CloudX
        // listener; setting listener to null does not reach it.
        rewardedAd?.adListener = null
        rewardedAd = null
        listener = null
    }

    private fun createAdListener(
        placementId: String,
        adapterListener: CloudXRewardedAdapterListener?
    ) = object : RewardedAdListener {
            // Set only by onAdRewarded and never reset, so one rewarded event per listener is
            // enough for onAdEnd to pay out once.
            var hasGrantedReward = false

            override fun onAdLoaded(baseAd: BaseAd) {
                logger.d("Rewarded ad loaded successfully for Vungle placement: $placementId")
                adapterListener?.onLoad()
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                logger.e("Rewarded ad failed to load for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                adapterListener?.onError(adError.convertToCloudXError())
            }

            override fun onAdStart(baseAd: BaseAd) {
                logger.d("Rewarded ad started for Vungle placement: $placementId")
            }

            // One Vungle impression produces onShow followed by onImpression.
            override fun onAdImpression(baseAd: BaseAd) {
                logger.d("Rewarded ad impression logged for Vungle placement: $placementId")
                adapterListener?.onShow()
                adapterListener?.onImpression()
            }

            // isShowError = true marks this as a play failure, while load failures use the default
            // conversion.
            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                logger.e("Rewarded ad failed to play for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                adapterListener?.onError(adError.convertToCloudXError(isShowError = true))
            }

            override fun onAdClicked(baseAd: BaseAd) {
                logger.d("Rewarded ad clicked for Vungle placement: $placementId")
                adapterListener?.onClick()
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                logger.d("Rewarded ad left application for Vungle placement: $placementId")
            }

            // Only records the grant; CloudX hears nothing until onAdEnd. For example, rewarded
            // then closed gives onUserRewarded then onHide.
            override fun onAdRewarded(baseAd: BaseAd) {
                logger.d("User rewarded for Vungle placement: $placementId")
                hasGrantedReward = true
            }

            override fun onAdEnd(baseAd: BaseAd) {
                logger.d("Rewarded ad ended for Vungle placement: $placementId")
                // The reward is delivered only once the ad closes
                if (hasGrantedReward) {
                    adapterListener?.onUserRewarded(reward)
                }
                // onHide always fires, and it comes after any reward; if the ad closes without
                // onAdRewarded, only onHide is sent.
                adapterListener?.onHide()
            }
        }
}
