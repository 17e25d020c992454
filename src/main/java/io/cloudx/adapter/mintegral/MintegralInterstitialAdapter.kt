/*
 * Bridges Mintegral's bidding interstitial API to the CloudX interstitial adapter contract. load
 * checks SDK initialization, the server extras and the bid token, then gets a handler from
 * MintegralHandlerCache, attaches a callback object and loads from the bid. show and isAdReady
 * both depend on that stored handler. The inner listener turns Mintegral callbacks into CloudX
 * listener calls, reading the adapter's listener and handler fields directly, so it sees when they
 * change. destroy clears both fields, after which readiness reports false and further callbacks
 * reach no CloudX listener.
 */
package io.cloudx.adapter.mintegral

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.internal.CXLogger

/**
 * Mintegral interstitial ad adapter.
 */
internal class MintegralInterstitialAdapter(
  private val context: Context,
  adUnitId: String,
  private val serverExtras: Bundle,
  private val adm: String,
  private var listener: CloudXInterstitialAdapterListener?,
) : CloudXInterstitialAdapter {

  /**
   * Tags log lines with the CloudX ad unit id from the constructor, which differs from the
   * Mintegral ad unit id read from serverExtras in load.
   */
  private val logger = CXLogger.forAdUnit("MintegralInterstitialAdapter", adUnitId)
  /**
   * Stays null until a load passes every validation step, and is null again after destroy; show
   * and isAdReady treat null as not ready.
   */
  private var adHandler: MBBidNewInterstitialHandler? = null

  /**
   * The checks run in a fixed order: SDK, placement ID, Mintegral ad unit ID, then bid token. The
   * first failure sends one onError and returns before any handler is fetched. The outcome of a
   * real load arrives only later, through the inner listener.
   */
  override fun load() {
    if (!isMintegralSdkInitialized()) {
      logger.e("Mintegral SDK not initialized")
      listener?.onError(
        CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError(
          "Mintegral SDK not initialized"
        )
      )
      return
    }

    val placementId = getMintegralPlacementId(serverExtras)
    val adUnitId = getMintegralAdUnitId(serverExtras)

    if (placementId.isNullOrEmpty()) {
      logger.e("Mintegral placement ID is null or empty")
      listener?.onError(
        CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
          "Mintegral placement ID is null or empty"
        )
      )
      return
    }

    if (adUnitId.isNullOrEmpty()) {
      logger.e("Mintegral ad unit ID is null or empty")
      listener?.onError(
        CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
          "Mintegral ad unit ID is null or empty"
        )
      )
      return
    }

    if (adm.isEmpty()) {
      logger.e("Mintegral bid token (adm) is empty")
      listener?.onError(
        CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
          "Mintegral bid token (adm) is empty"
        )
      )
      return
    }

    // Load the ad using Mintegral's bidding API
    logger.d("Loading interstitial ad for Mintegral placement: $placementId, adUnit: $adUnitId")
    // Both IDs are non-null Strings here, because the isNullOrEmpty checks above already returned
    // on null.
    val handler = MintegralHandlerCache.getOrCreateInterstitialHandler(
      context,
      placementId,
      adUnitId
    )
    adHandler = handler
    // The listener is attached before loadFromBid so the callbacks from this load have a receiver.
    // It keeps the placement ID only for log messages.
    handler.setInterstitialVideoListener(MintegralInterstitialListener(placementId))
    logger.d("Starting to load interstitial ad from bid for Mintegral placement: $placementId")
    handler.loadFromBid(adm)
  }

  override fun show(activity: Activity) {
    val placementId = getMintegralPlacementId(serverExtras)
    logger.d("Attempting to show interstitial ad for Mintegral placement: $placementId")
    val handler = adHandler
    if (handler == null) {
      logger.w("Interstitial ad handler is null")
      listener?.onError(
        CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
          "Interstitial ad handler is null"
        )
      )
      return
    }
    // A handler can exist while its bid is still loading or has failed, so isBidReady is checked
    // as well. Both the null case and the not-ready case report ADAPTER_AD_NOT_READY, not a
    // display failure.
    if (!handler.isBidReady) {
      logger.w("Interstitial ad is not ready to show (isBidReady=false)")
      listener?.onError(
        CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
          "Interstitial ad is not ready to show (isBidReady=false)"
        )
      )
      return
    }
    logger.d("Showing interstitial ad for Mintegral placement: $placementId")
    handler.showFromBid(activity)
  }

  override fun isAdReady(): Boolean {
    return adHandler?.isBidReady ?: false
  }

  /**
   * Only drops references and never tells the handler. Because the inner listener forwards through
   * the nulled field, callbacks that still arrive are logged and then dropped.
   */
  override fun destroy() {
    val placementId = getMintegralPlacementId(serverExtras)
    logger.d("Destroying interstitial ad for Mintegral placement: $placementId")
    adHandler = null
    listener = null
  }

  private inner class MintegralInterstitialListener(
    private val placementId: String
  ) : NewInterstitialListener {

    override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds) {
      logger.d("Interstitial campaign loaded for Mintegral placement: $placementId")
    }

    /**
     * Load success is reported here rather than in onLoadCampaignSuccess, so CloudX gets onLoad
     * only after the creative resources have loaded.
     */
    override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds?) {
      val creativeId = adHandler?.creativeIdWithUnitId
      logger.d("Interstitial ad resources loaded for Mintegral placement: $placementId, creativeId: $creativeId")
      listener?.onLoad()
    }

    /**
     * Load failures map through toMintegralError. Show failures below use ADAPTER_DISPLAY_FAILED
     * with a "[Mintegral]" prefix, and fall back to fixed text when reason is null.
     */
    override fun onResourceLoadFail(mBridgeIds: MBridgeIds?, reason: String?) {
      logger.e("Interstitial ad failed to load for Mintegral placement $placementId: $reason")
      listener?.onError(reason.toMintegralError())
    }

    /**
     * One Mintegral show event produces both onShow and onImpression, in that order.
     */
    override fun onAdShow(mBridgeIds: MBridgeIds?) {
      logger.d("Interstitial ad displayed for Mintegral placement: $placementId")
      listener?.onShow()
      listener?.onImpression()
    }

    override fun onShowFail(mBridgeIds: MBridgeIds?, reason: String?) {
      logger.e("Interstitial ad failed to show for Mintegral placement $placementId: $reason")
      listener?.onError(
        CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
          "[Mintegral] ${reason ?: "Ad display failed"}"
        )
      )
    }

    override fun onAdClicked(mBridgeIds: MBridgeIds?) {
      logger.d("Interstitial ad clicked for Mintegral placement: $placementId")
      listener?.onClick()
    }

    override fun onAdClose(mBridgeIds: MBridgeIds?, mBridgeRewardInfo: RewardInfo?) {
      logger.d("Interstitial ad closed for Mintegral placement: $placementId")
      listener?.onHide()
    }

    override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
      logger.d("Interstitial video complete for Mintegral placement: $placementId")
    }

    /**
     * Only logs; no CloudX callback is made, so this adapter never reports a reward.
     */
    override fun onAdCloseWithNIReward(mBridgeIds: MBridgeIds?, mBridgeRewardInfo: RewardInfo?) {
      // This should not happen for interstitial ads
      logger.w("Unexpected reward on interstitial ad (not supported): $mBridgeRewardInfo")
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
      logger.d("Interstitial endcard displayed for Mintegral placement: $placementId")
    }
  }
}
