// Stand-in for the Unity Ads SDK (com.unity3d.ads; an ad service, not rebuilt): initialize checks
// the game id and reports the result, a success initializes the running application; the bid token
// is a random id made at the first success (null while not initialized); the privacy setters write
// to the log (tag UnityAds). A banner loads from its markup into a plain view, with the result on
// the main looper; it reports its impression on the main looper once the view is first attached to
// a window (or a show failure once it has expired, an hour after loading) and a click when tapped.
package com.unity3d.ads

import android.app.ActivityThread
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup

import java.util.UUID

import standin.creative

object UnityAds {
    private const val TAG = "UnityAds"
    private var token: String? = null
    internal var testMode = false

    private var initializedApp: Context? = null

    @JvmStatic
    val isInitialized: Boolean
        get() = initializedApp != null && initializedApp === ActivityThread.currentApplication()

    /**
     * This stub returns a fixed string, while the real SDK reports the version of its own build.
     */
    @JvmStatic
    fun getVersion(): String = "1.0.0"

    @JvmStatic
    fun initialize(configuration: InitializationConfiguration, listener: InitializationListener) {
        val gameId = configuration.gameId
        if (gameId.isBlank() || gameId.any { it.isWhitespace() }) {
            listener.onInitializationComplete(
                UnityAdsError(UnityAdsError.Code.INVALID_ARGUMENT, "Invalid game id: '$gameId'")
            )
            return
        }
        // Here the bid token is just a random id made once per process and reused after every
        // later success, unlike the real SDK's token, which carries bidding data.
        if (token == null) token = UUID.randomUUID().toString()
        testMode = configuration.testMode
        initializedApp = ActivityThread.currentApplication()
        listener.onInitializationComplete(null)
    }

    @JvmStatic
    fun getToken(listener: IUnityAdsTokenListener) = listener.onUnityAdsTokenReady(if (isInitialized) token else null)

    @JvmStatic
    fun setUserConsent(consent: Boolean) {
        Log.i(TAG, "user consent: $consent")
    }

    @JvmStatic
    fun setUserOptOut(optOut: Boolean) {
        Log.i(TAG, "user opt-out: $optOut")
    }
}

class UnityAdsError(val code: Code, val message: String) {
    enum class Code { NOT_INITIALIZED, INVALID_ARGUMENT, NO_FILL, SHOW_ERROR }
}

interface InitializationListener {
    fun onInitializationComplete(error: UnityAdsError?)
}

interface IUnityAdsTokenListener {
    fun onUnityAdsTokenReady(token: String?)
}

class MediationInfo(val name: String, val version: String, val adapterVersion: String)

class InitializationConfiguration private constructor(val gameId: String, val testMode: Boolean) {
    class Builder(private val gameId: String) {
        private var testMode = false

        fun withTestMode(testMode: Boolean) = apply { this.testMode = testMode }

        fun withMediationInfo(mediationInfo: MediationInfo) = this

        fun build() = InitializationConfiguration(gameId, testMode)
    }
}

class BannerSize(val width: Int, val height: Int)

interface LoadListener<T> {
    fun onAdLoaded(ad: T?, error: UnityAdsError?)
}

interface BannerShowListener {
    fun onImpression(ad: BannerAd)

    fun onClicked(ad: BannerAd)

    fun onFailedToShow(ad: BannerAd, error: UnityAdsError)
}

class BannerConfiguration private constructor(
    val placementId: String,
    val size: BannerSize,
    val showListener: BannerShowListener,
    val adMarkup: String?,
) {
    class Builder(
        private val placementId: String,
        private val size: BannerSize,
        private val showListener: BannerShowListener,
    ) {
        private var adMarkup: String? = null

        fun withAdMarkup(adMarkup: String) = apply { this.adMarkup = adMarkup }

        fun withMediationInfo(mediationInfo: MediationInfo) = this

        fun build() = BannerConfiguration(placementId, size, showListener, adMarkup)
    }
}

class BannerAd private constructor(context: Context, configuration: BannerConfiguration) {
    val view: View
    private var expired = false
    private var onAdExpired: (() -> Unit)? = null

    init {
        val density = context.resources.displayMetrics.density
        val listener = configuration.showListener
        view = creative(context, if (UnityAds.testMode) "Test Ad" else "Ad", Color.rgb(34, 34, 34)).apply {
            layoutParams = ViewGroup.LayoutParams(
                (configuration.size.width * density).toInt(),
                (configuration.size.height * density).toInt(),
            )
            setOnClickListener { listener.onClicked(this@BannerAd) }
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    v.post {
                        if (expired) {
                            listener.onFailedToShow(this@BannerAd, UnityAdsError(UnityAdsError.Code.SHOW_ERROR, "Banner expired"))
                        } else {
                            listener.onImpression(this@BannerAd)
                        }
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
        Handler(Looper.getMainLooper()).postDelayed({
            expired = true
            onAdExpired?.invoke()
        }, EXPIRY_MS)
    }

    fun setOnAdExpired(callback: () -> Unit) {
        onAdExpired = callback
    }

    companion object {
        private const val EXPIRY_MS = 60 * 60 * 1000L

        @JvmStatic
        fun load(configuration: BannerConfiguration, listener: LoadListener<BannerAd>) {
            // Here any non-blank markup fills with a plain creative and no network request is
            // made, whereas the real SDK parses the markup and fails on markup it cannot read.
            Handler(Looper.getMainLooper()).post {
                when {
                    !UnityAds.isInitialized -> listener.onAdLoaded(
                        null, UnityAdsError(UnityAdsError.Code.NOT_INITIALIZED, "Unity Ads is not initialized")
                    )
                    configuration.adMarkup.isNullOrBlank() -> listener.onAdLoaded(
                        null, UnityAdsError(UnityAdsError.Code.NO_FILL, "No ad in the markup")
                    )
                    else -> listener.onAdLoaded(BannerAd(ActivityThread.currentApplication(), configuration), null)
                }
            }
        }
    }
}
