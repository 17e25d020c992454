package io.cloudx.adapter.vungle

import io.cloudx.adapter.Events
import io.cloudx.adapter.REWARD
import io.cloudx.adapter.activity
import io.cloudx.adapter.await
import io.cloudx.adapter.extras
import io.cloudx.adapter.idle

import android.app.Activity

import com.vungle.ads.VungleAds

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.internal.util.CXResult

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VungleAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val video = Duration.ofSeconds(15)
    private val placement = extras("placement_id" to "pl")

    private fun init(vararg pairs: Pair<String, String?>) = await { Initializer.initialize(context, extras(*pairs)) }

    @Before
    fun freshProcess() = Initializer.initialized.set(false)

    @Test
    fun initializesOnceAndAdaptersNeedIt() {
        val events = Events()
        VungleInterstitialAdapter(context, "u", extras(), "adm", events).load()
        assertEquals(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, init().failureOrNull()?.code)
        assertEquals(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR, init("app_id" to "bad id").failureOrNull()?.code)
        assertFalse(Initializer.initialized.get())
        assertEquals(CXResult.Success(Unit), init("app_id" to "app"))
        assertTrue(VungleAds.isInitialized())
        assertEquals(CXResult.Success(Unit), init())
        VungleRewardedAdapter(context, "u", extras(), "adm", REWARD, events).load()
        assertEquals(listOf("error:ADAPTER_NOT_INITIALIZED", "error:ADAPTER_INVALID_SERVER_EXTRAS"), events.log)
    }

    @Test
    fun rewardedRewardsAtTheEndOnlyAfterTheReward() {
        init("app_id" to "app")
        val events = Events()
        val adapter = VungleRewardedAdapter(context, "u", placement, "adm", REWARD, events)
        adapter.load()
        adapter.show(activity())
        assertEquals(listOf("load", "show", "impression"), events.take())
        idle(video)
        assertEquals(listOf("reward:5 coins", "hide"), events.take())

        adapter.load()
        val leaving = Robolectric.buildActivity(Activity::class.java).setup()
        adapter.show(leaving.get())
        leaving.destroy()
        assertEquals(listOf("load", "show", "impression", "hide"), events.log)
    }

    @Test
    fun interstitialShowsAndMapsLoadAndPlayErrors() {
        init("app_id" to "app")
        val events = Events()
        val adapter = VungleInterstitialAdapter(context, "u", placement, "adm", events)
        adapter.load()
        assertTrue(adapter.isAdReady())
        adapter.show(activity())
        idle(video)
        adapter.load()
        adapter.show(Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() })
        VungleInterstitialAdapter(context, "u", placement, " ", events).load()
        assertEquals(
            listOf(
                "load", "show", "impression", "hide", "load",
                "error:ADAPTER_DISPLAY_FAILED", "error:ADAPTER_INTERNAL_ERROR",
            ),
            events.log,
        )
        assertEquals("[Vungle] No ad in the markup (203)", events.errors.last().message)
    }

    @Test
    fun bannerAddsItsViewReportsShowAndClickAndIsRemovedOnDestroy() {
        init("app_id" to "app")
        val events = Events.attached()
        val adapter = VungleBannerAdapter(context, "u", events, placement, "adm", CloudXAdViewSize.Standard, events)
        adapter.load()
        events.parent!!.getChildAt(0).performClick()
        adapter.destroy()
        assertEquals(listOf("add", "load", "show", "impression", "click", "remove"), events.log)
        assertEquals(0, events.parent.childCount)
    }
}
