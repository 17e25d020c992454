/*
 * Tests the Mintegral banner, interstitial and rewarded adapters and the bid-token and privacy
 * helpers. Each test first clears the Initializer's flag, so initialization from another test
 * cannot carry over, and initializes through await where the case needs it. Video playback is
 * simulated by idling the main looper for 15 seconds. Outcomes are read from the ordered Events
 * log and its error messages.
 */
package io.cloudx.adapter.mintegral

import io.cloudx.adapter.Events
import io.cloudx.adapter.REWARD
import io.cloudx.adapter.activity
import io.cloudx.adapter.await
import io.cloudx.adapter.extras
import io.cloudx.adapter.idle

import android.app.Activity
import android.os.Bundle

import com.mbridge.msdk.mbbid.out.BidManager

import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.adapter.CloudXAdapterPrivacySettings
import io.cloudx.sdk.internal.util.CXResult

import java.time.Duration

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MintegralAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Long enough for a shown video ad to play through, so idle(video) reaches the reward and hide
     * callbacks.
     */
    private val video = Duration.ofSeconds(15)

    private fun ids(unit: String) = extras("placement_id" to "pl", "ad_unit_id" to unit)

    private fun init() = await { Initializer.initialize(context, extras("app_id" to "app", "app_key" to "key"), false) }

    @Before
    fun freshProcess() = Initializer.initialized.set(false)

    @Test
    fun eachLoadChecksItsGuardsInOrder() {
        // One table of loaders covers the three adapter kinds; the banner loader passes the same
        // Events as both container and listener.
        val loads = listOf<(Bundle, String, Events) -> Unit>(
            { e, adm, ev -> MintegralBannerAdapter(context, "u", ev, e, adm, CloudXAdViewSize.Standard, ev).load() },
            { e, adm, ev -> MintegralInterstitialAdapter(context, "u", e, adm, ev).load() },
            { e, adm, ev -> MintegralRewardedAdapter(context, "u", e, adm, REWARD, ev).load() },
        )
        for (load in loads) {
            // The flag is reset per kind, so each adapter's first load meets an uninitialized SDK.
            Initializer.initialized.set(false)
            val events = Events()
            // Before initialization, even empty extras fail on the SDK check. Afterwards each call
            // omits exactly one requirement (placement, then ad unit, then adm), giving one error
            // per call.
            load(extras(), "", events)
            assertTrue(init() is CXResult.Success)
            load(extras("ad_unit_id" to "unit"), "", events)
            load(extras("placement_id" to "pl"), "", events)
            load(ids("unit"), "", events)
            assertEquals(
                listOf(
                    "Mintegral SDK not initialized", "Mintegral placement ID is null or empty",
                    "Mintegral ad unit ID is null or empty", "Mintegral bid token (adm) is empty",
                ),
                events.errors.map { it.message },
            )
        }
    }

    @Test
    fun rewardedFromTheFactoryRewardsOnlyACompleteViewBeforeHide() {
        init()
        val events = Events()
        // The factory takes the bid before the extras, unlike the adapter constructors.
        val adapter = RewardedFactory.create(context, "u", "bid", ids("rewarded"), REWARD, events)
        adapter.load()
        // The ad is ready straight after load, without idling the looper.
        assertTrue(adapter.isAdReady())
        adapter.show(activity())
        idle(video)
        assertEquals(listOf("load", "show", "impression", "reward:5 coins", "hide"), events.take())
        // Showing consumes the ad, so it must be loaded again.
        assertFalse(adapter.isAdReady())

        adapter.load()
        val leaving = Robolectric.buildActivity(Activity::class.java).setup()
        adapter.show(leaving.get())
        // Destroying the host activity during the video ends it early, so hide is reported but no
        // reward.
        leaving.destroy()
        idle(video)
        assertEquals(listOf("load", "show", "impression", "hide"), events.take())
    }

    @Test
    fun interstitialLoadsShowsAndReportsFailures() {
        init()
        val events = Events()
        val adapter = MintegralInterstitialAdapter(context, "u", ids("interstitial"), "bid", events)
        // Showing before any load reports not ready.
        adapter.show(activity())
        adapter.load()
        adapter.show(activity())
        idle(video)
        adapter.load()
        // Showing on a finishing activity fails with ADAPTER_DISPLAY_FAILED.
        adapter.show(Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() })
        // A blank bid token fails the load as an internal error.
        MintegralInterstitialAdapter(context, "u", ids("interstitial2"), " ", events).load()
        assertEquals(
            listOf(
                "error:ADAPTER_AD_NOT_READY", "load", "show", "impression", "hide", "load",
                "error:ADAPTER_DISPLAY_FAILED", "error:ADAPTER_INTERNAL_ERROR",
            ),
            events.log,
        )
        // drop(1) skips the not-ready error, so only the last two messages are compared.
        assertEquals(listOf("[Mintegral] Activity is finishing", "[Mintegral] No ad in the bid token"), events.errors.drop(1).map { it.message })
    }

    @Test
    fun bannerLoadsIntoItsContainerAndIsRemovedOnDestroy() {
        init()
        val events = Events.attached()
        // Events serves as both container and listener, so add and remove land in the same log as
        // the ad callbacks.
        val adapter = MintegralBannerAdapter(context, "u", events, ids("banner"), "bid", CloudXAdViewSize.MREC, events)
        adapter.load()
        // The banner view is the container's first child, and clicking it must report click.
        events.parent!!.getChildAt(0).performClick()
        adapter.destroy()
        assertEquals(listOf("add", "load", "show", "impression", "click", "remove"), events.log)
        assertEquals(0, events.parent.childCount)
    }

    @Test
    fun bidTokenAndPrivacyReachTheSdk() {
        // The extras must carry bid_token equal to the SDK's own buyer uid for this context.
        val token = runBlocking { BidRequestExtrasProvider.provideExtras(context) }
        assertEquals(CXResult.Success(mapOf("bid_token" to BidManager.getBuyerUid(context))), token)

        // Three updates produce four log lines. The first logs an unknown consent status and the
        // do-not-track flag; each later one logs only the consent status, true as 1 and false as
        // 0.
        PrivacyHandler.updatePrivacySettings(context, CloudXAdapterPrivacySettings(manualIsDoNotSell = true))
        PrivacyHandler.updatePrivacySettings(context, CloudXAdapterPrivacySettings(manualHasUserConsent = true))
        PrivacyHandler.updatePrivacySettings(context, CloudXAdapterPrivacySettings(manualHasUserConsent = false))
        assertEquals(
            listOf("consent status: unknown", "do not track: true", "consent status: 1", "consent status: 0"),
            ShadowLog.getLogsForTag("Mintegral").map { it.msg },
        )
    }
}
