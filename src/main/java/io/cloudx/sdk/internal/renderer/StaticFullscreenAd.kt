package io.cloudx.sdk.internal.renderer

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.randomUUID
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Markup ad: rendered off screen in a [StaticWebView], shown in [StaticFullscreenAdActivity].
 * Showing counts as the impression; closing the activity completes the ad and hides it.
 */
internal class StaticFullscreenAd(
    private val context: Context,
    private val adm: String,
    private val listener: FullscreenAd.Listener,
) : FullscreenAd<FullscreenAd.Listener> {

    private val id = randomUUID()
    private val scope = ThreadUtils.createMainScope("StaticFullscreenAd")
    private val webView = StaticWebView(context, ExternalLinkHandler(context))
    private var activity: Activity? = null

    init {
        scope.launch { webView.clickthroughEvent.collect { listener.onClick() } }
    }

    override fun load() {
        scope.launch {
            if (webView.loadHtml(adm)) listener.onLoad() else listener.onLoadError()
        }
    }

    override fun show() {
        if (webView.hasUnrecoverableError.value) {
            listener.onShowError()
            return
        }
        StaticFullscreenAdActivity.start(context, id, this)
    }

    override fun destroy() {
        StaticFullscreenAdActivity.remove(id)
        activity?.finish()
        activity = null
        scope.cancel()
        webView.destroy()
    }

    /** The activity takes the web view and reports the ad shown. */
    fun onShown(activity: Activity): View {
        this.activity = activity
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.visibility = View.VISIBLE
        listener.onShow()
        listener.onImpression()
        return webView
    }

    /** Not after destroy: a destroyed ad reports nothing more. */
    fun onClosed() {
        if (activity == null) return
        activity = null
        StaticFullscreenAdActivity.remove(id)
        (webView.parent as? ViewGroup)?.removeView(webView)
        listener.onComplete()
        listener.onHide()
    }
}
