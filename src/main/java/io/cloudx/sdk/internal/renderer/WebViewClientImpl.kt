package io.cloudx.sdk.internal.renderer

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Tells when the page has loaded, when it failed for good (main-frame error, renderer gone), and
 * turns each navigation after the load into a click-through: the link opens outside and
 * [clickthroughEvent] fires.
 */
class WebViewClientImpl(
    private val scope: CoroutineScope,
    private val externalLinkHandler: ExternalLinkHandler,
) : WebViewClient() {

    private val loaded = MutableStateFlow(false)
    private val unrecoverableError = MutableStateFlow(false)
    private val clickthrough = MutableSharedFlow<Unit>()

    val hasUnrecoverableError: StateFlow<Boolean> = unrecoverableError
    val clickthroughEvent: SharedFlow<Unit> = clickthrough

    fun isLoaded(): StateFlow<Boolean> = loaded

    override fun onPageFinished(view: WebView?, url: String?) {
        loaded.value = true
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) unrecoverableError.value = true
    }

    /** The view cannot be used any more; returning true keeps the app alive. */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        unrecoverableError.value = true
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        request?.url?.toString()?.let { handleNavigation(it) } ?: false

    @Deprecated("Kept for the calls the older API makes")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        url?.let { handleNavigation(it) } ?: false

    /** Before the load ends, navigation belongs to the page itself. */
    private fun handleNavigation(url: String): Boolean {
        if (!loaded.value) return false
        externalLinkHandler(url)
        scope.launch { clickthrough.emit(Unit) }
        return true
    }
}
