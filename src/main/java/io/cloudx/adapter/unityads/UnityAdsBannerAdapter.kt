/*
 * Loads and shows a Unity Ads banner inside a host container. load checks that the SDK is
 * initialized and that a placement ID exists, picks a size, and starts BannerAd.load with the ad
 * markup. The load callback stores the ad, adds its view and reports onLoad, and the show listener
 * relays impression, click and show failure. destroy removes the view and drops the ad and the
 * listener, so later callbacks reach no one and a load that ends later is dropped.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle

import com.unity3d.ads.BannerAd
import com.unity3d.ads.BannerConfiguration
import com.unity3d.ads.BannerShowListener
import com.unity3d.ads.BannerSize
import com.unity3d.ads.LoadListener
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterContainer
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.toCloudXError

internal class UnityAdsBannerAdapter(
    adUnitId: String,
    private val adViewContainer: CloudXAdViewAdapterContainer,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?,
) : CloudXAdViewAdapter {

    private val logger = CXLogger.forAdUnit("UnityAdsBannerAdapter", adUnitId)

    /**
     * This is set only after a successful load and cleared on destroy. destroy uses it to find the
     * view to remove, also after the ad has expired.
     */
    private var bannerAd: BannerAd? = null

    private var destroyed = false

    private fun mediationInfo() = MediationInfo("cloudx", "3.0.0", "3.0.0")

    override fun load() {
        if (!UnityAds.isInitialized) {
            logger.e("Unity Ads SDK not initialized")
            listener?.onError(
                toCloudXError(
                    code = CloudXErrorCode.ADAPTER_NOT_INITIALIZED,
                    message = "Unity Ads SDK not initialized"
                ))
            return
        }

        val placementId = getUnityAdsPlacementId(serverExtras)
        if (placementId.isNullOrEmpty()) {
            logger.e("Unity Ads placement ID is null or empty")
            listener?.onError(
                toCloudXError(
                    code = CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS,
                    message = "Unity Ads placement ID is null or empty"
                ))
            return
        }

        logger.d("Loading banner ad for Unity Ads placement: $placementId")

        // Named sizes are matched by equality first. Any other size, for example a custom 728 by
        // 90, is sent to Unity with its own width and height.
        val bannerSize = when {
            adViewSize == CloudXAdViewSize.Standard -> BannerSize(320, 50)
            adViewSize == CloudXAdViewSize.MREC -> BannerSize(300, 250)
            else -> BannerSize(adViewSize.w, adViewSize.h)
        }

        val loadAdListener = object : LoadListener<BannerAd> {
            override fun onAdLoaded(loadedAd: BannerAd?, unityError: UnityAdsError?) {
                // A load that ends after destroy is dropped: nothing would remove its view.
                if (destroyed) return
                // Success needs both a non-null ad and a null error. Anything else, including a
                // null ad with no error, is reported as a failure, with a generic internal error
                // used when Unity gives none.
                if (loadedAd != null && unityError == null) {
                    logger.d("Banner ad loaded for Unity Ads placement: $placementId")
                    bannerAd = loadedAd

                    // On expiry the view stays in the container and no listener callback fires;
                    // the reference is kept so that destroy still removes the view.
                    loadedAd.setOnAdExpired {
                        logger.d("Banner ad expired for Unity Ads placement: $placementId")
                    }

                    adViewContainer.onAdd(loadedAd.view)
                    listener?.onLoad()
                } else {
                    logger.e("Banner ad failed to load for Unity Ads placement $placementId: ${unityError?.message}")
                    listener?.onError(
                        unityError?.let { toCloudXError(it) }
                            ?: toCloudXError(
                                code = CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
                                message = "[Unity Ads] Unknown load error"
                            ))
                }
            }
        }

        val showAdListener = object : BannerShowListener {
            // Unity's single impression event is forwarded as onShow and then onImpression.
            override fun onImpression(ad: BannerAd) {
                logger.d("Banner ad shown for Unity Ads placement: $placementId")
                listener?.onShow()
                listener?.onImpression()
            }

            override fun onClicked(ad: BannerAd) {
                logger.d("Banner ad clicked for Unity Ads placement: $placementId")
                listener?.onClick()
            }

            override fun onFailedToShow(ad: BannerAd, unityError: UnityAdsError) {
                logger.e("Banner ad failed to show for Unity Ads placement $placementId: ${unityError.message}")
                listener?.onError(toCloudXError(unityError))
            }
        }

        // The show listener is attached through the configuration, so it is registered before
        // loading starts.
        val bannerConfig = BannerConfiguration.Builder(placementId, bannerSize, showAdListener)
            .withAdMarkup(adm)
            .withMediationInfo(mediationInfo())
            .build()

        BannerAd.load(bannerConfig, loadAdListener)
    }

    override fun destroy() {
        val placementId = getUnityAdsPlacementId(serverExtras)
        logger.d("Destroying banner ad for Unity Ads placement: $placementId")
        bannerAd?.let { adViewContainer.onRemove(it.view) }
        bannerAd = null
        listener = null
        destroyed = true
    }
}
