/*
 * Robolectric tests for StaticBidRewarded that record each adapter listener callback as a string
 * in events and compare that list after every step. The web engine's part is played by calling the
 * WebView's own WebViewClient through its shadow, and the main looper is idled so posted work
 * lands before asserting. A hand-set clock lets a test age a loaded ad without waiting.
 */
package io.cloudx.sdk.internal.renderer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.common.service.TimeProviderService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StaticBidRewardedTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    /**
     * currentTime returns now, which a test sets by hand.
     */
    private val clock = object : TimeProviderService() {
        var now = 0L
        override fun currentTime() = now
    }
    private val listener = object : CloudXRewardedAdapterListener {
        override fun onLoad() { events += "load" }
        // Errors are stored by their code's name, so tests compare them as plain strings alongside
        // the other events.
        override fun onError(error: CloudXError) { events += error.code.name }
        override fun onShow() { events += "show" }
        override fun onImpression() { events += "impression" }
        override fun onClick() { events += "click" }
        override fun onUserRewarded(reward: CloudXReward) { events += "reward ${reward.amount} ${reward.label}" }
        override fun onHide() { events += "hide" }
    }

    /**
     * Runs the tasks due on the main looper, so work posted there reaches events before an
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reflection sees only fields the class itself declares; the !! throws if the field holds
     * null.
     */
    private fun field(owner: Any, name: String): Any =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)!!

    /** Loads an ad; the web engine's part (page callbacks) is played on the view's own client. */
    private fun load(): Pair<StaticBidRewarded, WebView> {
        // Amount 5 and label coins come back as the event reward 5 coins.
        val ad = StaticBidRewarded(context, "<html><head></head><body>ad</body></html>", CloudXReward("coins", 5), listener, clock)
        ad.load()
        idle()
        val webView = field(field(ad, "staticFullscreenAd"), "webView") as WebView
        // The input's empty head is expected to reach the WebView with a style element placed
        // right after the head tag.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("<head><style>"))
        return ad to webView
    }

    @Test
    fun loadShowClickThroughAndCloseWithReward() {
        val (ad, webView) = load()
        // Finishing the page is what makes the ad report load.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://localhost/")
        idle()
        assertEquals(listOf("load"), events)

        ad.show(Robolectric.buildActivity(Activity::class.java).setup().get())
        val started = shadowOf(context).nextStartedActivity
        // The ad's activity is built from the intent that show started; the show and impression
        // events are checked only after it is set up.
        val controller = Robolectric.buildActivity(StaticFullscreenAdActivity::class.java, started).setup()
        assertEquals(listOf("load", "show", "impression"), events)

        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://advertiser.example/"))
        idle()
        assertEquals("click", events.last())
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://advertiser.example/", opened.action to opened.dataString)

        val content = webView.parent as ViewGroup
        (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<Button>().single().performClick()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        // The reward comes before hide, and both are checked only after the activity is destroyed.
        assertEquals(listOf("reward 5 coins", "hide"), events.takeLast(2))
        assertFalse(ad.isAdReady())

        ad.destroy()
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun showNeedsAFreshLoadAndAPageErrorFailsTheLoad() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (ad, webView) = load()
        ad.show(activity)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://localhost/")
        idle()
        // 3_600_000 ms is one hour on the clock; an ad loaded at time 0 is expected to count as
        // expired by then.
        clock.now = 3_600_000L
        ad.show(activity)
        // The show before onPageFinished fails as not ready, the one after the clock moves fails
        // as expired, and neither adds show or impression.
        assertEquals(listOf("ADAPTER_AD_NOT_READY", "load", "ADAPTER_AD_EXPIRED"), events)

        events.clear()
        val (_, failing) = load()
        // A lost render process while loading is expected to fail the load instead of reporting
        // it.
        shadowOf(failing).webViewClient.onRenderProcessGone(failing, null)
        idle()
        assertEquals(listOf("ADAPTER_INTERNAL_ERROR"), events)
    }
}
