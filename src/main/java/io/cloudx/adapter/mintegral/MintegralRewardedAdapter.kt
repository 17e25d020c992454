/*
 * Connects Mintegral's bidding reward-video handler to the CloudX rewarded adapter contract, using
 * the same load, show, ready and destroy flow as the interstitial adapter. load validates SDK
 * state, server extras and the bid token, then fetches a handler from MintegralHandlerCache,
 * attaches the inner listener and loads from the bid. The inner listener forwards Mintegral events
 * to the CloudX listener field. On close, it decides whether to grant the configured reward.
 * destroy clears the fields, which makes isAdReady false and silences later callbacks.
 */
package io.cloudx.adapter.mintegral

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.CXLogger

/**
 * Mintegral rewarded video ad adapter.
 */
internal class MintegralRewardedAdapter(
  private val context: Context,
  adUnitId: String,
  private val serverExtras: Bundle,
  private val adm: String,
  private val reward: CloudXReward,
  private var listener: CloudXRewardedAdapterListener?,
) : CloudXRewardedAdapter {

  private val logger = CXLogger.forAdUnit("MintegralRewardedAdapter", adUnitId)
  /**
   * Set only by a load that passes validation. While it is null, show refuses with an error and
   * isAdReady returns false.
   */
  private var adHandler: MBBidRewardVideoHandler? = null

  /**
   * On the first failed check it reports one onError and returns, leaving adHandler untouched.
   * Success or failure of the load itself comes later, through MintegralRewardedVideoListener.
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
    logger.d("Loading rewarded ad for Mintegral placement: $placementId, adUnit: $adUnitId")
    val handler = MintegralHandlerCache.getOrCreateRewardedHandler(
      context,
      placementId,
      adUnitId
    )
    adHandler = handler
    // Set before loadFromBid so the callbacks of this load have a receiver.
    handler.setRewardVideoListener(MintegralRewardedVideoListener(placementId))
    logger.d("Starting to load rewarded ad from bid for Mintegral placement: $placementId")
    handler.loadFromBid(adm)
  }

  override fun show(activity: Activity) {
    val placementId = getMintegralPlacementId(serverExtras)
    logger.d("Attempting to show rewarded ad for Mintegral placement: $placementId")
    val handler = adHandler
    if (handler == null) {
      logger.w("Rewarded ad handler is null")
      listener?.onError(
        CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
          "Rewarded ad handler is null"
        )
      )
      return
    }
    // Covers a handler whose bid is still loading or failed to load. Both this case and a null
    // handler report ADAPTER_AD_NOT_READY.
    if (!handler.isBidReady) {
      logger.w("Rewarded ad is not ready to show (isBidReady=false)")
      listener?.onError(
        CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError(
          "Rewarded ad is not ready to show (isBidReady=false)"
        )
      )
      return
    }
    logger.d("Showing rewarded ad for Mintegral placement: $placementId")
    handler.showFromBid(activity)
  }

  override fun isAdReady(): Boolean {
    return adHandler?.isBidReady ?: false
  }

  /**
   * Releases references without telling the handler. Callbacks that still arrive find a null
   * listener and are dropped.
   */
  override fun destroy() {
    val placementId = getMintegralPlacementId(serverExtras)
    logger.d("Destroying rewarded ad for Mintegral placement: $placementId")
    adHandler = null
    listener = null
  }

  private inner class MintegralRewardedVideoListener(
    private val placementId: String
  ) : RewardVideoListener {

    override fun onLoadSuccess(mBridgeIds: MBridgeIds) {
      logger.d("Rewarded campaign loaded for Mintegral placement: $placementId")
    }

    /**
     * onLoad waits for the video itself rather than onLoadSuccess, so CloudX hears the ad is
     * loaded only once it can play.
     */
    override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {
      val creativeId = adHandler?.creativeIdWithUnitId
      logger.d("Rewarded video loaded for Mintegral placement: $placementId, creativeId: $creativeId")
      listener?.onLoad()
    }

    override fun onVideoLoadFail(mBridgeIds: MBridgeIds, reason: String?) {
      logger.e("Rewarded video failed to load for Mintegral placement $placementId: $reason")
      listener?.onError(reason.toMintegralError())
    }

    /**
     * onShow is sent before onImpression for the single Mintegral show event.
     */
    override fun onAdShow(mBridgeIds: MBridgeIds?) {
      logger.d("Rewarded ad displayed for Mintegral placement: $placementId")
      listener?.onShow()
      listener?.onImpression()
    }

    override fun onShowFail(mBridgeIds: MBridgeIds?, reason: String?) {
      logger.e("Rewarded ad failed to show for Mintegral placement $placementId: $reason")
      listener?.onError(
        CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
          "[Mintegral] ${reason ?: "Ad display failed"}"
        )
      )
    }

    override fun onVideoAdClicked(mBridgeIds: MBridgeIds?) {
      logger.d("Rewarded ad clicked for Mintegral placement: $placementId")
      listener?.onClick()
    }

    /**
     * The reward passed on is the CloudX reward given to the constructor; nothing is read from
     * RewardInfo except isCompleteView. Example: isCompleteView true gives onUserRewarded, then
     * onHide. False, or a null RewardInfo, gives onHide alone. The reward is always reported
     * before the hide.
     */
    override fun onAdClose(
      mBridgeIds: MBridgeIds?,
      mBridgeRewardInfo: RewardInfo?
    ) {
      // The reward is granted only when the video was viewed to completion.
      val rewardGranted = mBridgeRewardInfo?.isCompleteView ?: false
      logger.d("Rewarded ad closed for Mintegral placement: $placementId, isCompleteView: $rewardGranted")

      if (rewardGranted) {
        listener?.onUserRewarded(reward)
      }
      listener?.onHide()
    }

    /**
     * Completion is only logged; granting the reward waits for isCompleteView in onAdClose.
     */
    override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
      logger.d("Rewarded video complete for Mintegral placement: $placementId")
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
      logger.d("Rewarded endcard displayed for Mintegral placement: $placementId")
    }
  }
}
