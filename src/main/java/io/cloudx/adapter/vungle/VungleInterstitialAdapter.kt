/*
 * Connects a Vungle interstitial to the CloudX interstitial adapter contract. load first checks
 * that the Vungle SDK is initialized, then checks that the server extras give a non-empty
 * placement ID. It then builds an InterstitialAd, attaches a listener and loads it with adm.
 * isAdReady and show both rely on the ad's canPlayAd, and the listener built at load time turns
 * Vungle callbacks into CloudX ones. destroy detaches that listener and drops the ad, so show
 * afterwards reports not ready and isAdReady returns false.
 */
package io.cloudx.adapter.vungle

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.internal.CXLogger

/**
 * listener is a var only so destroy can release it; adUnitId is used only to tag log lines.
 */
class VungleInterstitialAdapter(
    private val context: Context,
    adUnitId: String,
    private val serverExtras: Bundle,
    private val adm: String,
    private var listener: CloudXInterstitialAdapterListener?
) : CloudXInterstitialAdapter {

    /**
     * Null until load passes both checks, and null again after destroy; show and isAdReady treat
     * null the same as an unplayable ad.
     */
    private var interstitialAd: InterstitialAd? = null
    private val logger = CXLogger.forAdUnit("VungleInterstitialAdapter", adUnitId)

    override fun load() {
        // Initialization is checked before the placement ID, so an uninitialized SDK is reported
        // as ADAPTER_NOT_INITIALIZED even when the extras are also bad; each failure returns
        // before any ad object exists.
        if (!VungleAds.isInitialized()) {
            logger.e("Vungle SDK not initialized")
            listener?.onError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("Vungle SDK not initialized")
            )
            return
        }

        val placementId = serverExtras.getVunglePlacementId()
        // A missing or empty ID fails here, so the Vungle ad is never constructed with an unusable
        // placement.
        if (placementId.isNullOrEmpty()) {
            logger.e("Vungle placement ID is null or empty")
            listener?.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Vungle placement ID is null or empty"
                )
            )
            return
        }

        logger.d("Loading interstitial ad for Vungle placement: $placementId")

        // The listener is attached before load(adm) is called, so the load callbacks have a
        // receiver; it captures the listener value current at this moment.
        interstitialAd = InterstitialAd(context, placementId, AdConfig()).apply {
            adListener = createAdListener(placementId, listener)
            load(adm)
        }
    }

    override fun show(activity: Activity) {
        val placementId = serverExtras.getVunglePlacementId()
        logger.d("Attempting to show interstitial ad for Vungle placement: $placementId")

        // For a null ad, canPlayAd yields null, and null == true is false, so a never-loaded ad
        // and an unplayable one both take the ADAPTER_AD_NOT_READY path.
        if (interstitialAd?.canPlayAd() == true) {
            logger.d("Showing interstitial ad for Vungle placement: $placementId")
            interstitialAd?.play(activity)
        } else {
            logger.w("Interstitial ad not ready to show for Vungle placement: $placementId")
            listener?.onError(
                CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
                    "Interstitial ad is not loaded or ready to play"
                )
            )
        }
    }

    override fun isAdReady(): Boolean {
        return interstitialAd?.canPlayAd() == true
    }

    override fun destroy() {
        val placementId = serverExtras.getVunglePlacementId()
        logger.d("Destroying interstitial ad for Vungle placement: $placementId")
        // The Vungle listener holds its own captured reference to the CloudX listener, so
        // detaching it from the ad is what stops further callbacks; clearing the field alone would
        // not.
        interstitialAd?.adListener = null
        interstitialAd = null
        listener = null
    }

    /**
     * placementId feeds only the log text, and adapterListener is the snapshot passed in from
     * load.
     */
    private fun createAdListener(
        placementId: String,
        adapterListener: CloudXInterstitialAdapterListener?
    ) = object : InterstitialAdListener {
            override fun onAdLoaded(baseAd: BaseAd) {
                logger.d("Interstitial ad loaded successfully for Vungle placement: $placementId")
                adapterListener?.onLoad()
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                logger.e("Interstitial ad failed to load for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                adapterListener?.onError(adError.convertToCloudXError())
            }

            override fun onAdStart(baseAd: BaseAd) {
                logger.d("Interstitial ad started for Vungle placement: $placementId")
            }

            // Vungle's impression is the one trigger for both onShow and onImpression, in that
            // order; onAdStart only logs.
            override fun onAdImpression(baseAd: BaseAd) {
                logger.d("Interstitial ad impression logged for Vungle placement: $placementId")
                adapterListener?.onShow()
                adapterListener?.onImpression()
            }

            // Play failures pass isShowError = true, while load failures use the default, so
            // convertToCloudXError gets the two cases apart.
            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                logger.e("Interstitial ad failed to play for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
                adapterListener?.onError(adError.convertToCloudXError(isShowError = true))
            }

            override fun onAdClicked(baseAd: BaseAd) {
                logger.d("Interstitial ad clicked for Vungle placement: $placementId")
                adapterListener?.onClick()
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                logger.d("Interstitial ad left application for Vungle placement: $placementId")
            }

            // This is the only path to onHide; onAdLeftApplication only logs and forwards nothing.
            override fun onAdEnd(baseAd: BaseAd) {
                logger.d("Interstitial ad hidden for Vungle placement: $placementId")
                adapterListener?.onHide()
            }
        }
}
