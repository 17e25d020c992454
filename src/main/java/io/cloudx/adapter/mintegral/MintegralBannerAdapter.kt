package io.cloudx.adapter.mintegral

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterContainer
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.toCloudXError

/**
 * Mintegral banner ad adapter implementation using the BannerAdListener API.
 *
 * This adapter integrates Mintegral SDK banner ads with the CloudX adapter system.
 *
 * ## Features:
 * - Standard, MREC, and other banner sizes
 * - Full lifecycle management (load, show, click, close)
 * - Auto-refresh disabled
 *
 * @param context Android context for SDK operations
 * @param adUnitId Local ad unit identifier
 * @param adViewContainer Container view for the banner
 * @param serverExtras Server-provided bid information
 * @param adm Bid token (adm) to load the ad from
 * @param adViewSize Size of the banner ad view
 * @param listener Callback for ad lifecycle events
 */
internal class MintegralBannerAdapter(
    private val context: Context,
    adUnitId: String,
    private val adViewContainer: CloudXAdViewAdapterContainer,
    private val serverExtras: Bundle,
    private val adm: String,
    private val adViewSize: CloudXAdViewSize,
    private var listener: CloudXAdViewAdapterListener?
) : CloudXAdViewAdapter {

    private val logger = CXLogger.forAdUnit("MintegralBannerAdapter", adUnitId)
    private var bannerView: MBBannerView? = null

    override fun load() {
        // Checks run in order (SDK ready, placement ID, unit ID, adm). The first one that fails
        // reports a single onError and returns before any view is created.
        if (!isMintegralSdkInitialized()) {
            logger.e("Mintegral SDK not initialized")
            listener?.onError(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
                    "Mintegral SDK not initialized"
                )
            )
            return
        }

        val placementId = serverExtras.getMintegralPlacementId()
        val unitId = serverExtras.getMintegralAdUnitId()

        if (placementId.isNullOrEmpty()) {
            logger.e("Mintegral placement ID is null or empty")
            listener?.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Mintegral placement ID is null or empty"
                )
            )
            return
        }

        if (unitId.isNullOrEmpty()) {
            logger.e("Mintegral ad unit ID is null or empty")
            listener?.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Mintegral ad unit ID is null or empty"
                )
            )
            return
        }

        // Validate adm (bid token)
        if (adm.isEmpty()) {
            logger.e("Mintegral bid token (adm) is empty")
            listener?.onError(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Mintegral bid token (adm) is empty"
                )
            )
            return
        }

        logger.d("Loading banner ad for Mintegral placement: $placementId, adUnit: $unitId")

        // Mintegral banner size types: 4 for standard, 2 for MREC, 5 for any other size
        val bannerSize = when (adViewSize) {
            // Every branch takes width and height from adViewSize itself; only the type code
            // differs.
            CloudXAdViewSize.Standard -> {
                BannerSize(4, adViewSize.w, adViewSize.h)
            }

            CloudXAdViewSize.MREC -> {
                BannerSize(2, adViewSize.w, adViewSize.h)
            }

            else -> {
                BannerSize(5, adViewSize.w, adViewSize.h)
            }

        }
        // Stored before init and loading so that destroy() can release the view even if loading
        // never finishes.
        val view = MBBannerView(context)
        bannerView = view
        view.apply {
            init(bannerSize, placementId, unitId)

            // Disable auto-refresh
            setRefreshTime(0)

            // Disable close button
            setAllowShowCloseBtn(false)

            // Set banner listener
            setBannerAdListener(MintegralBannerAdListener(placementId))

            // Add to container
            adViewContainer.onAdd(this)

            // Start loading ad
            logger.d("Starting to load banner ad from bid for Mintegral placement: $placementId")
            // Called last, after the listener is attached, so the load result always reaches
            // MintegralBannerAdListener.
            loadFromBid(adm)
        }
    }

    /**
     * Safe to call twice or before load: a null bannerView skips release and removal.
     */
    override fun destroy() {
        val placementId = serverExtras.getMintegralPlacementId()
        logger.d("Destroying banner ad for Mintegral placement: $placementId")
        // The view is released by the SDK before it is taken out of the container.
        bannerView?.apply {
            release()
            adViewContainer.onRemove(this)
        }
        bannerView = null
        // Every callback uses listener?., so SDK events arriving after destroy are dropped.
        listener = null
    }

    /**
     * Inner listener class for Mintegral banner ad lifecycle events.
     */
    private inner class MintegralBannerAdListener(
        private val placementId: String
    ) : BannerAdListener {

        override fun onLoadSuccessed(ids: MBridgeIds?) {
            // Only logged. It is null if the view was already destroyed.
            val creativeId = bannerView?.getCreativeIdWithUnitId()
            logger.d("Banner ad loaded for Mintegral placement: $placementId, creativeId: $creativeId")
            listener?.onLoad()
        }

        override fun onLoadFailed(ids: MBridgeIds?, errorMessage: String?) {
            logger.e("Banner ad failed to load for Mintegral placement $placementId: $errorMessage")
            // A null errorMessage is passed through unchanged to toMintegralError.
            listener?.onError(errorMessage.toMintegralError())
        }

        override fun onLogImpression(ids: MBridgeIds?) {
            logger.d("Banner ad impression for Mintegral placement: $placementId")
            // A single SDK impression yields both onShow and onImpression, in that order.
            listener?.onShow()
            listener?.onImpression()
        }

        override fun onClick(ids: MBridgeIds?) {
            logger.d("Banner ad clicked for Mintegral placement: $placementId")
            listener?.onClick()
        }

        /**
         * Leave-app and fullscreen events are logged only and forwarded to no listener method.
         */
        override fun onLeaveApp(ids: MBridgeIds?) {
            logger.d("Banner ad left application for Mintegral placement: $placementId")
        }

        override fun showFullScreen(ids: MBridgeIds?) {
            logger.d("Banner ad expanded to fullscreen for Mintegral placement: $placementId")
        }

        override fun closeFullScreen(ids: MBridgeIds?) {
            logger.d("Banner ad closed fullscreen for Mintegral placement: $placementId")
        }

        override fun onCloseBanner(ids: MBridgeIds?) {
            logger.d("Banner ad close button clicked for Mintegral placement: $placementId")
            listener?.onHide()
        }
    }
}
