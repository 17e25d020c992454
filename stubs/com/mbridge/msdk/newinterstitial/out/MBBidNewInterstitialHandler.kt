// Stand-in for the Mintegral SDK's interstitial (com.mbridge.msdk.newinterstitial.out; an ad
// service, not rebuilt): it loads and plays like the stand-in's other bid ads (BidAd).
package com.mbridge.msdk.newinterstitial.out

import android.content.Context

import com.mbridge.msdk.out.BidAd
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

interface NewInterstitialListener {
    fun onLoadCampaignSuccess(ids: MBridgeIds)
    fun onResourceLoadSuccess(ids: MBridgeIds?)
    fun onResourceLoadFail(ids: MBridgeIds?, reason: String?)
    fun onAdShow(ids: MBridgeIds?)
    fun onShowFail(ids: MBridgeIds?, reason: String?)
    fun onAdClicked(ids: MBridgeIds?)
    fun onAdClose(ids: MBridgeIds?, info: RewardInfo?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?)
    fun onEndcardShow(ids: MBridgeIds?)
}

/**
 * Both load callbacks fire at once inside loadFromBid, and onAdClicked and onAdCloseWithNIReward
 * never fire, whereas the real SDK loads over the network and reports taps.
 */
class MBBidNewInterstitialHandler(context: Context, placementId: String, unitId: String) :
    BidAd(placementId, unitId) {
    private var listener: NewInterstitialListener? = null

    fun setInterstitialVideoListener(listener: NewInterstitialListener?) {
        this.listener = listener
    }

    override fun onLoaded() {
        listener?.onLoadCampaignSuccess(ids)
        listener?.onResourceLoadSuccess(ids)
    }

    override fun onLoadFailed(reason: String) {
        listener?.onResourceLoadFail(ids, reason)
    }

    override fun onShown() {
        listener?.onAdShow(ids)
    }

    override fun onShowFailed(reason: String) {
        listener?.onShowFail(ids, reason)
    }

    override fun onCompleted() {
        listener?.onVideoComplete(ids)
        listener?.onEndcardShow(ids)
    }

    override fun onClosed(info: RewardInfo) {
        listener?.onAdClose(ids, info)
    }
}
