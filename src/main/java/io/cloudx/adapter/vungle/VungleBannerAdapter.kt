/*
 * Shows a Vungle banner or MREC inside a CloudX ad view container and relays the SDK's ad events
 * to a CloudX listener. load checks that the SDK is ready and a placement ID exists, then picks a
 * size and creates the banner view. It stores the view, attaches it to the container and then
 * starts loading it with adm. destroy undoes this by silencing the view's listener, finishing the
 * ad, detaching the view and dropping both references. Each failure is reported through the
 * listener instead of being thrown.
 */
package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle
import android.view.Gravity

import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterContainer
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.toCloudXError

class VungleBannerAdapter(
    private val context: Context,
    adUnitId: String,
    private val adViewContainer: CloudXAdViewAdapterContainer,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?
) : CloudXAdViewAdapter {

    /**
     * Set in load before loading starts, so destroy can detach the view even if no load callback
     * has arrived yet; null before load and after destroy.
     */
    private var bannerView: VungleBannerView? = null
    private val logger = CXLogger.forAdUnit("VungleBannerAdapter", adUnitId)

    override fun load() {
        // If the SDK is not ready, the listener gets ADAPTER_NOT_INITIALIZED and no view is
        // created or added.
        if (!VungleAds.isInitialized()) {
            logger.e("Vungle SDK not initialized")
            listener?.onError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "Vungle SDK not initialized"
                )
            )
            return
        }

        val placementId = getVunglePlacementId(serverExtras)
        if (placementId.isNullOrEmpty()) {
            logger.e("Vungle placement ID is null or empty")
            listener?.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Vungle placement ID is null or empty"
                )
            )
            return
        }
        logger.d("Loading banner ad for Vungle placement: $placementId")

        // Only MREC maps to a different size; standard and every other size fall back to BANNER.
        val bannerAdSize = when (adViewSize) {
            CloudXAdViewSize.Standard -> VungleAdSize.BANNER
            CloudXAdViewSize.MREC -> VungleAdSize.MREC
            else -> VungleAdSize.BANNER
        }

        val vungleBannerView = VungleBannerView(context, placementId, bannerAdSize).apply {
            bannerView = this
            // The ad listener captures the CloudX listener as it is at this moment, so later
            // changes to the field do not reach it.
            adListener = createAdListener(placementId, listener)
            setGravity(Gravity.CENTER)
            // The view is added to the container before load, so it is already on screen when the
            // ad arrives.
            adViewContainer.onAdd(view = this)
        }

        logger.d("Starting to load banner ad for Vungle placement: $placementId")
        vungleBannerView.load(adm)
    }

    override fun destroy() {
        val placementId = getVunglePlacementId(serverExtras)
        logger.d("Destroying banner ad for Vungle placement: $placementId")

        // The ad listener is cleared first because it still holds the listener captured at load
        // time, and nulling the field below would not reach it.
        bannerView?.apply {
            adListener = null
            finishAd()
            adViewContainer.onRemove(view = this)
        }
        bannerView = null
        listener = null
    }

    private fun createAdListener(
        placementId: String,
        adapterListener: CloudXAdViewAdapterListener?
    ): BannerAdListener = object : BannerAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            logger.d("Banner ad loaded for Vungle placement: $placementId")
            adapterListener?.onLoad()
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            logger.e("Banner ad failed to load for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
            adapterListener?.onError(adError.convertToCloudXError())
        }

        override fun onAdStart(baseAd: BaseAd) {
            logger.d("Banner ad started for Vungle placement: $placementId")
        }

        // A single impression is reported to CloudX as both onShow and onImpression, in that
        // order.
        override fun onAdImpression(baseAd: BaseAd) {
            logger.d("Banner ad impression logged for Vungle placement: $placementId")
            adapterListener?.onShow()
            adapterListener?.onImpression()
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            logger.e("Banner ad failed to play for Vungle placement $placementId with error: ${adError.errorMessage} (${adError.code})")
            // Play failures are flagged with isShowError = true, while load failures above use the
            // default.
            adapterListener?.onError(adError.convertToCloudXError(isShowError = true))
        }

        override fun onAdClicked(baseAd: BaseAd) {
            logger.d("Banner ad clicked for Vungle placement: $placementId")
            adapterListener?.onClick()
        }

        // This event, like onAdStart, is only logged and not forwarded.
        override fun onAdLeftApplication(baseAd: BaseAd) {
            logger.d("Banner ad left application for Vungle placement: $placementId")
        }

        override fun onAdEnd(baseAd: BaseAd) {
            logger.d("Banner ad ended for Vungle placement: $placementId")
            // The end of the ad is reported as onHide.
            adapterListener?.onHide()
        }
    }
}
