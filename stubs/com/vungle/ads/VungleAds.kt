// Stand-in for the Vungle (Liftoff Monetize) SDK (com.vungle.ads; an ad service, not rebuilt):
// init checks the app id and reports the result, a success initializes the running application.
// An ad loads from its markup once the SDK is initialized. Playing a full-screen ad runs start and impression, then, after the video's
// length, the reward (rewarded ads) and the end; if the activity that plays it is destroyed
// first, it ends without the reward. A banner shows a plain creative and reports its impression
// once it is loaded and attached to a window, a click when tapped, the end when finished.
package com.vungle.ads

import android.app.Activity
import android.app.ActivityThread
import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout

import standin.creative
import standin.playVideo

object VungleAds {
    private var initializedApp: Context? = null

    /**
     * This stub returns a fixed string, while the real SDK reports the version of its own build.
     */
    @JvmStatic
    fun getSdkVersion(): String = "1.0.0"

    @JvmStatic
    fun isInitialized(): Boolean =
        initializedApp != null && initializedApp === ActivityThread.currentApplication()

    @JvmStatic
    fun init(context: Context, appId: String, listener: InitializationListener) {
        if (appId.isBlank() || appId.any { it.isWhitespace() }) {
            listener.onError(VungleError(VungleError.INVALID_APP_ID, "Invalid app id: '$appId'"))
            return
        }
        initializedApp = context.applicationContext
        listener.onSuccess()
    }

    internal fun loadError(adMarkup: String?): VungleError? = when {
        !isInitialized() -> VungleError(VungleError.SDK_NOT_INITIALIZED, "SDK not initialized")
        adMarkup.isNullOrBlank() -> VungleError(VungleError.INVALID_ADM, "No ad in the markup")
        else -> null
    }
}

interface InitializationListener {
    fun onSuccess()

    fun onError(vungleError: VungleError)
}

class VungleError(val code: Int, val errorMessage: String) {
    companion object {
        const val INVALID_APP_ID = 2
        const val SDK_NOT_INITIALIZED = 6
        const val INVALID_ADM = 203
        const val AD_UNABLE_TO_PLAY = 304
    }
}

class AdConfig

open class BaseAd internal constructor(val placementId: String)

interface BaseAdListener {
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdStart(baseAd: BaseAd)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
    fun onAdClicked(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdEnd(baseAd: BaseAd)
}

interface InterstitialAdListener : BaseAdListener

interface RewardedAdListener : BaseAdListener {
    fun onAdRewarded(baseAd: BaseAd)
}

interface BannerAdListener : BaseAdListener

abstract class FullscreenAd<L : BaseAdListener>(context: Context, placementId: String, adConfig: AdConfig) :
    BaseAd(placementId) {
    private var loaded = false
    var adListener: L? = null

    /**
     * Here the load result is given at once inside load, with any non-blank markup filling,
     * whereas the real SDK loads asynchronously and rejects markup it cannot parse.
     */
    fun load(adMarkup: String?) {
        val error = VungleAds.loadError(adMarkup)
        loaded = error == null
        if (error != null) adListener?.onAdFailedToLoad(this, error) else adListener?.onAdLoaded(this)
    }

    fun canPlayAd(): Boolean = loaded

    /**
     * Here play shows a plain video of a fixed 15 seconds and never calls onAdClicked or
     * onAdLeftApplication, unlike the real SDK, which plays the served creative and reports taps.
     */
    fun play(context: Context?) {
        val activity = context as? Activity
        if (!loaded || activity == null || activity.isFinishing || activity.isDestroyed) {
            adListener?.onAdFailedToPlay(this, VungleError(VungleError.AD_UNABLE_TO_PLAY, "Ad unable to play"))
            return
        }
        loaded = false
        adListener?.onAdStart(this)
        adListener?.onAdImpression(this)
        playVideo(activity, VIDEO_MS) { complete ->
            adListener?.let { if (complete) completed(it) }
            adListener?.onAdEnd(this)
        }
    }

    internal open fun completed(listener: L) {}

    companion object {
        const val VIDEO_MS = 15_000L
    }
}

class InterstitialAd(context: Context, placementId: String, adConfig: AdConfig) :
    FullscreenAd<InterstitialAdListener>(context, placementId, adConfig)

class RewardedAd(context: Context, placementId: String, adConfig: AdConfig) :
    FullscreenAd<RewardedAdListener>(context, placementId, adConfig) {
    override fun completed(listener: RewardedAdListener) = listener.onAdRewarded(this)
}

/**
 * Only two of the real class's fixed sizes are defined in this stub.
 */
class VungleAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = VungleAdSize(320, 50)

        @JvmField
        val MREC = VungleAdSize(300, 250)
    }
}

class VungleBannerView(context: Context, placementId: String, private val size: VungleAdSize) :
    RelativeLayout(context) {
    private val ad = BaseAd(placementId)
    private var loaded = false
    private var impressionLogged = false
    var adListener: BannerAdListener? = null

    init {
        setOnClickListener { if (loaded) adListener?.onAdClicked(ad) }
    }

    /**
     * As with the full-screen ads, the result comes at once and any non-blank markup fills, unlike
     * the real SDK's asynchronous load that checks the markup.
     */
    fun load(adMarkup: String?) {
        val error = VungleAds.loadError(adMarkup)
        if (error != null) {
            adListener?.onAdFailedToLoad(ad, error)
            return
        }
        val density = resources.displayMetrics.density
        removeAllViews()
        addView(creative(context, "Ad", Color.rgb(0, 150, 136)), LayoutParams((size.width * density).toInt(), (size.height * density).toInt()))
        loaded = true
        adListener?.onAdLoaded(ad)
        if (isAttachedToWindow) logImpression()
    }

    fun finishAd() {
        loaded = false
        removeAllViews()
        adListener?.onAdEnd(ad)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) logImpression()
    }

    private fun logImpression() {
        if (impressionLogged) return
        impressionLogged = true
        adListener?.onAdStart(ad)
        adListener?.onAdImpression(ad)
    }
}
