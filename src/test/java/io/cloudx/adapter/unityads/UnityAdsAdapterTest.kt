/*
 * Tests the Unity Ads adapter under Robolectric: initialization and bid tokens, the banner's path
 * through load, show, click and destroy, its guard and failure cases, and privacy forwarding. The
 * Initializer's flag is cleared before each test, so every test starts uninitialized. The banner
 * helper builds an adapter whose placement, size and markup can each be varied, with one Events
 * object as listener and container.
 */
package io.cloudx.adapter.unityads

import io.cloudx.adapter.Events
import io.cloudx.adapter.activity
import io.cloudx.adapter.await
import io.cloudx.adapter.extras
import io.cloudx.adapter.idle

import android.widget.FrameLayout

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterPrivacySettings
import io.cloudx.sdk.internal.util.CXResult

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UnityAdsAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun init(vararg pairs: Pair<String, String?>) = await { initializeUnityAds(extras(*pairs), false) }

    private fun token() = await { BidRequestExtrasProvider.provideExtras(context) }

    private fun banner(events: Events, placement: String? = "banner", size: CloudXAdViewSize = CloudXAdViewSize.Standard, adm: String = "adm") =
        UnityAdsBannerAdapter("unit", events, extras("placement_id" to placement), adm, size, events)

    @Before
    fun freshProcess() = Initializer.initialized.set(false)

    @Test
    fun initializesOnceAndHandsOutTheBidToken() {
        // Before initialization the bid token cannot be produced, and the call fails as an
        // internal error.
        assertEquals(CloudXErrorCode.ADAPTER_INTERNAL_ERROR, token().failureOrNull()?.code)
        // A missing game_id is invalid extras and a rejected game id is an initialization error;
        // neither failure sets the flag.
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, init().failureOrNull()?.code)
        assertEquals(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR, init("game_id" to "bad id").failureOrNull()?.code)
        assertFalse(Initializer.initialized.get())

        assertEquals(CXResult.Success(Unit), init("game_id" to "1234"))
        assertTrue(Initializer.initialized.get())
        // Once initialized, a call with no extras still succeeds, so later calls skip the game_id
        // check.
        assertEquals(CXResult.Success(Unit), init())
        val bidToken = (token() as CXResult.Success).value["bid_token"]
        assertTrue(!bidToken.isNullOrEmpty())
    }

    @Test
    fun bannerLoadsAddsItsViewAndReportsShowClickAndDestroy() {
        init("game_id" to "1234")
        val events = Events.attached()
        val adapter = banner(events, size = CloudXAdViewSize.MREC)
        adapter.load()
        idle()
        val view = events.parent!!.getChildAt(0)
        // The expected MREC width is 300 scaled by the screen density and truncated to an int; at
        // density 2.0 that is 600.
        assertEquals((300 * context.resources.displayMetrics.density).toInt(), view.layoutParams.width)
        // This idle lets the show and impression callbacks run, so they come before click in the
        // log.
        idle()
        view.performClick()
        adapter.destroy()
        assertEquals(listOf("add", "load", "show", "impression", "click", "remove"), events.log)
        assertEquals(0, events.parent.childCount)
    }

    @Test
    fun bannerGuardsAndFailures() {
        val events = Events(FrameLayout(context))
        // A null placement before initialization fails on initialization first.
        banner(events, placement = null).load()
        init("game_id" to "1234")
        banner(events, placement = "").load()
        // An empty markup fails with the message checked below.
        banner(events, adm = "").load()
        idle()
        assertEquals(listOf("error:ADAPTER_NOT_INITIALIZED", "error:ADAPTER_INVALID_SERVER_EXTRAS", "error:ADAPTER_INTERNAL_ERROR"), events.take())
        assertEquals("[Unity Ads] No ad in the markup", events.errors.last().message)

        // An ad that expired before its view reached a window fails to show; destroy still removes its view.
        val expired = banner(events).apply { load() }
        // The hour passes while the view is still detached, so the ad has expired when the
        // activity window attaches it.
        idle(Duration.ofHours(1))
        activity().setContentView(events.parent)
        idle()
        expired.destroy()
        assertEquals(listOf("add", "load", "error:ADAPTER_DISPLAY_FAILED", "remove"), events.take())
        assertEquals(0, events.parent!!.childCount)

        // A load that reports back after destroy adds no view.
        banner(events).apply { load(); destroy() }
        idle()
        assertEquals(listOf<String>(), events.log)
        assertEquals(0, events.parent.childCount)
    }

    @Test
    fun privacyHandlerForwardsConsentAndDoNotSell() {
        // Only the first update's values appear in the log; the default settings in the second add
        // nothing.
        PrivacyHandler.updatePrivacySettings(context, CloudXAdapterPrivacySettings(hasUserConsent = true, isDoNotSell = false))
        PrivacyHandler.updatePrivacySettings(context, CloudXAdapterPrivacySettings())
        assertEquals(listOf("user consent: true", "user opt-out: false"), ShadowLog.getLogsForTag("UnityAds").map { it.msg })
    }
}
