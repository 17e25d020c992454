// Stand-in for the Mintegral SDK (com.mbridge.msdk.out; an ad service, not rebuilt): init checks
// the app id and key and reports the result, a success initializes the running application; the
// privacy setters write to the log (tag Mintegral). A bid ad loads from its bid token; showing it runs display and impression, then, after the
// video's length, completion, end card and close with a complete view; if the activity that shows
// it is destroyed first, it closes with an incomplete view.
package com.mbridge.msdk.out

import android.app.Activity
import android.app.ActivityThread
import android.content.Context
import android.util.Log

import standin.playVideo

object MBridgeSDKFactory {
    private val sdk = MBridgeSDK()

    @JvmStatic
    fun getMBridgeSDK(): MBridgeSDK = sdk
}

interface SDKInitStatusListener {
    fun onInitSuccess()

    fun onInitFail(errorMessage: String?)
}

class MBridgeSDK internal constructor() {
    private var initializedApp: Context? = null

    internal val initialized: Boolean
        get() = initializedApp != null && initializedApp === ActivityThread.currentApplication()

    fun init(appId: String, appKey: String, context: Context, listener: SDKInitStatusListener?) {
        if (appId.isBlank() || appKey.isBlank()) {
            listener?.onInitFail("Invalid app id or app key")
            return
        }
        initializedApp = context.applicationContext
        listener?.onInitSuccess()
    }

    fun setConsentStatus(context: Context) {
        Log.i(TAG, "consent status: unknown")
    }

    fun setConsentStatus(context: Context, status: Int) {
        Log.i(TAG, "consent status: $status")
    }

    fun setDoNotTrackStatus(context: Context, doNotTrack: Boolean) {
        Log.i(TAG, "do not track: $doNotTrack")
    }

    private companion object {
        const val TAG = "Mintegral"
    }
}

class MBridgeIds(val placementId: String, val unitId: String)

class RewardInfo(val isCompleteView: Boolean)

/** What the stand-in's bid ads share: loading from a bid token and playing once per load. */
abstract class BidAd(placementId: String, unitId: String) {
    protected val ids = MBridgeIds(placementId, unitId)
    private var loadedToken: String? = null

    var creativeIdWithUnitId: String? = null
        private set

    val isBidReady: Boolean
        get() = loadedToken != null

    fun loadFromBid(token: String) {
        loadedToken = null
        when {
            !MBridgeSDKFactory.getMBridgeSDK().initialized -> onLoadFailed("SDK not initialized")
            token.isBlank() -> onLoadFailed("No ad in the bid token")
            else -> {
                loadedToken = token
                creativeIdWithUnitId = "${ids.unitId}_${token.hashCode().toUInt()}"
                onLoaded()
            }
        }
    }

    fun showFromBid(activity: Activity) {
        if (loadedToken == null) return onShowFailed("No ad loaded")
        if (activity.isFinishing || activity.isDestroyed) return onShowFailed("Activity is finishing")
        loadedToken = null
        onShown()
        playVideo(activity, VIDEO_MS) { complete ->
            if (complete) onCompleted()
            onClosed(RewardInfo(complete))
        }
    }

    protected abstract fun onLoaded()
    protected abstract fun onLoadFailed(reason: String)
    protected abstract fun onShown()
    protected abstract fun onShowFailed(reason: String)
    protected abstract fun onCompleted()
    protected abstract fun onClosed(info: RewardInfo)

    companion object {
        const val VIDEO_MS = 15_000L
    }
}

interface RewardVideoListener {
    fun onLoadSuccess(ids: MBridgeIds)
    fun onVideoLoadSuccess(ids: MBridgeIds?)
    fun onVideoLoadFail(ids: MBridgeIds, reason: String?)
    fun onAdShow(ids: MBridgeIds?)
    fun onShowFail(ids: MBridgeIds?, reason: String?)
    fun onVideoAdClicked(ids: MBridgeIds?)
    fun onAdClose(ids: MBridgeIds?, info: RewardInfo?)
    fun onVideoComplete(ids: MBridgeIds?)
    fun onEndcardShow(ids: MBridgeIds?)
}

class MBBidRewardVideoHandler(context: Context, placementId: String, unitId: String) : BidAd(placementId, unitId) {
    private var listener: RewardVideoListener? = null

    fun setRewardVideoListener(listener: RewardVideoListener?) {
        this.listener = listener
    }

    override fun onLoaded() {
        listener?.onLoadSuccess(ids)
        listener?.onVideoLoadSuccess(ids)
    }

    override fun onLoadFailed(reason: String) {
        listener?.onVideoLoadFail(ids, reason)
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
