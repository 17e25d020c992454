/*
 * Tests the Meta rewarded adapter under Robolectric by idling the main looper and checking the
 * ordered Events log. Test mode is on only around the load, so the placement and bid can be read
 * back from the AudienceNetwork log tag. The failure cases cover an empty placement, a show before
 * any load, an ad left an hour until it expires, and an empty bid.
 */
package io.cloudx.adapter.meta

import io.cloudx.adapter.Events
import io.cloudx.adapter.REWARD
import io.cloudx.adapter.activity
import io.cloudx.adapter.extras
import io.cloudx.adapter.idle

import com.facebook.ads.BidderTokenProvider

import io.cloudx.sdk.internal.util.CXResult

import java.time.Duration

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MetaRewardedAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun loadsWithPlacementAndBidThenShowsRewardsAndHidesOnce() {
        enableMetaAudienceNetworkTestMode(true)
        val events = Events()
        val adapter = MetaRewardedAdapter(context, "unit", extras("placement_id" to "pl"), "bid", REWARD, events)
        // The load completes only when the looper runs, so the ad is not ready straight after.
        adapter.load()
        assertFalse(adapter.isAdReady())
        idle()
        assertTrue(adapter.isAdReady())
        // The debug build that test mode turns on logs each load with its placement and bid.
        assertTrue(ShadowLog.getLogsForTag("AudienceNetwork").any { it.msg == "load pl bid=bid" })
        enableMetaAudienceNetworkTestMode(false)

        adapter.show(activity())
        idle()
        // A full show reports in this order, with the reward's amount written before its label.
        assertEquals(listOf("load", "show", "impression", "reward:5 coins", "hide"), events.take())
        adapter.destroy()
        assertFalse(adapter.isAdReady())
        // After destroy, show reports nothing, not even a not-ready error.
        adapter.show(activity())
        assertEquals(emptyList<String>(), events.log)
    }

    @Test
    fun reportsInvalidExtrasNotReadyExpiredAndLoadErrors() {
        val events = Events()
        MetaRewardedAdapter(context, "unit", extras("placement_id" to ""), "bid", REWARD, events).load()
        val adapter = MetaRewardedAdapter(context, "unit", extras("placement_id" to "pl"), "bid", REWARD, events)
        adapter.show(activity())
        adapter.load()
        // Advancing an hour lets the loaded ad expire, so the next show reports
        // ADAPTER_AD_EXPIRED.
        idle(Duration.ofHours(1))
        assertFalse(adapter.isAdReady())
        adapter.show(activity())
        MetaRewardedAdapter(context, "unit", extras("placement_id" to "pl"), "", REWARD, events).load()
        idle()
        assertEquals(
            listOf(
                "error:ADAPTER_INVALID_SERVER_EXTRAS", "error:ADAPTER_AD_NOT_READY", "load",
                "error:ADAPTER_AD_EXPIRED", "error:ADAPTER_INTERNAL_ERROR",
            ),
            events.log,
        )
        assertEquals("[Meta] No bid in the load config (1)", events.errors.last().message)
    }

    @Test
    fun extrasCarryTheBidderToken() {
        // The bidder token in the extras must equal what the SDK's own provider returns for this
        // context.
        val extras = runBlocking { provideMetaExtras(context) }
        assertEquals(CXResult.Success(mapOf("bidder_token" to BidderTokenProvider.getBidderToken(context))), extras)
    }
}
