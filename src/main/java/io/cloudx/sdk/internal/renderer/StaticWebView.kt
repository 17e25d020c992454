/*
 * Sets up a WebView for static ad HTML, with JavaScript and DOM storage on and file and content
 * access off. The view is transparent and starts hidden. Page events go through WebViewClientImpl,
 * which shares this view's main-thread scope and supplies the error and clickthrough flows that
 * the view re-exposes. loadHtml suspends on the main dispatcher until the client reports either
 * loaded or an unrecoverable error. destroy tears down the WebView first and then cancels the
 * shared scope, which stops the client's coroutines.
 */
package io.cloudx.sdk.internal.renderer

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.ThreadUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

private const val CXLogTag = "StaticWebView"

class StaticWebView(context: Context, externalLinkHandler: ExternalLinkHandler) :
    BaseWebView(context) {

    private val logger = CXLogger.forComponent(CXLogTag)
    /**
     * Created in init and handed to the client, so cancelling it in destroy also ends any work the
     * client launched in it.
     */
    private val scope: CoroutineScope
    private val webViewClientImpl: WebViewClientImpl
    /**
     * Taken directly from the client, so callers can observe failures without access to the client
     * itself.
     */
    val hasUnrecoverableError: StateFlow<Boolean>
    val clickthroughEvent: SharedFlow<Unit>

    init {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)

        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false

        settings.apply {
            setSupportZoom(false)
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false // Disable file access
            allowContentAccess = false // Disable content access
        }

        setBackgroundColor(Color.TRANSPARENT)
        // The view starts out GONE, and nothing in this class makes it visible.
        visibility = GONE
        scope = ThreadUtils.createMainScope("StaticWebView")
        webViewClientImpl = WebViewClientImpl(scope, externalLinkHandler)
        webViewClient = webViewClientImpl
        hasUnrecoverableError = webViewClientImpl.hasUnrecoverableError
        clickthroughEvent = webViewClientImpl.clickthroughEvent
    }

    override fun destroy() {
        super.destroy()
        scope.cancel()
    }

    suspend fun loadHtml(html: String): Boolean {
        return coroutineScope {
            withContext(Dispatchers.Main) {
                try {
                    // A thrown exception other than cancellation is only logged. The result still
                    // comes from the wait below. Cancellation is rethrown so that the caller's
                    // cancellation propagates.
                    this@StaticWebView.loadDataWithDefaultBaseUrl(applyCSSRenderingFix(html))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logger.e(e.toString())
                }
                // Wait until the page either finishes loading or fails unrecoverably
                combine(
                    webViewClientImpl.isLoaded(),
                    webViewClientImpl.hasUnrecoverableError
                ) { isLoaded, hasUnrecoverableError ->
                    isLoaded to hasUnrecoverableError
                }
                    .first { (isLoaded, hasUnrecoverableError) -> isLoaded || hasUnrecoverableError }
                    .first
            }
        }
    }

    // Reports touches to SafeDK's touch detection before normal dispatch
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        DetectTouchUtils.viewOnTouch("io.cloudx.sdk", this, event)
        return super.dispatchTouchEvent(event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Adds nothing beyond the default WebView measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
