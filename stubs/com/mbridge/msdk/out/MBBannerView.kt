// Stand-in for the Mintegral SDK's banner (com.mbridge.msdk.out; an ad service, not rebuilt): a
// load from a bid token puts a plain creative in the view and reports loaded; the impression is
// reported once the loaded view is attached to a window, a click when it is tapped. The stand-in
// never refreshes and draws no close button.
package com.mbridge.msdk.out

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout

import standin.creative

class BannerSize(val type: Int, val width: Int, val height: Int)

interface BannerAdListener {
    fun onLoadSuccessed(ids: MBridgeIds?)
    fun onLoadFailed(ids: MBridgeIds?, errorMessage: String?)
    fun onLogImpression(ids: MBridgeIds?)
    fun onClick(ids: MBridgeIds?)
    fun onLeaveApp(ids: MBridgeIds?)
    fun showFullScreen(ids: MBridgeIds?)
    fun closeFullScreen(ids: MBridgeIds?)
    fun onCloseBanner(ids: MBridgeIds?)
}

class MBBannerView(context: Context) : FrameLayout(context) {
    private var size: BannerSize? = null
    private var ids: MBridgeIds? = null
    private var listener: BannerAdListener? = null
    private var creativeId: String? = null
    private var impressionLogged = false

    init {
        setOnClickListener { if (creativeId != null) listener?.onClick(ids) }
    }

    fun init(size: BannerSize, placementId: String, unitId: String) {
        this.size = size
        ids = MBridgeIds(placementId, unitId)
    }

    fun setRefreshTime(seconds: Int) {}

    fun setAllowShowCloseBtn(allow: Boolean) {}

    fun setBannerAdListener(listener: BannerAdListener?) {
        this.listener = listener
    }

    fun getCreativeIdWithUnitId(): String? = creativeId

    fun loadFromBid(token: String) {
        val ids = ids
        val size = size
        when {
            ids == null || size == null -> listener?.onLoadFailed(ids, "Banner view not initialized")
            !MBridgeSDKFactory.getMBridgeSDK().initialized -> listener?.onLoadFailed(ids, "SDK not initialized")
            token.isBlank() -> listener?.onLoadFailed(ids, "No ad in the bid token")
            else -> {
                removeAllViews()
                val density = resources.displayMetrics.density
                addView(creative(context, "Ad", Color.rgb(0, 102, 204)), LayoutParams((size.width * density).toInt(), (size.height * density).toInt()))
                creativeId = "${ids.unitId}_${token.hashCode().toUInt()}"
                listener?.onLoadSuccessed(ids)
                if (isAttachedToWindow) logImpression()
            }
        }
    }

    fun release() {
        listener = null
        creativeId = null
        removeAllViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (creativeId != null) logImpression()
    }

    private fun logImpression() {
        if (impressionLogged) return
        impressionLogged = true
        listener?.onLogImpression(ids)
    }
}
