package examples.sdk

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import io.cloudx.adapter.meta.MetaRewardedAdapter
import io.cloudx.adapter.meta.provideMetaExtras
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.privacy.EuTcfDecoder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Uses the ad-mediation SDK as a library, with Robolectric as the Android host: decodes a TCF
 * consent string, then loads and shows a rewarded ad through the Meta adapter, printing what each
 * step gives back. Run: mvn -B -q -Pexamples test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    @Test
    fun consentAndRewardedAd() {
        // A TC string (v2 core segment): purposes 1 and 2 consented, vendors 4 and 12 in a bit field.
        val tcString = "CAAAAAAAAAAAAAAAAAAAAAAAAMAAAAAAAAAAAGBAQ"
        for (vendorId in listOf(12, 5)) {
            print("TCF consent for vendor $vendorId: ${EuTcfDecoder(vendorId).decode(tcString)}")
        }
        print("Unreadable consent string decodes to: ${EuTcfDecoder(12).decode("not a TC string")}")

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        print("Bid request extras from the Meta adapter: ${runBlocking { provideMetaExtras(activity) }}")

        val serverExtras = Bundle().apply { putString("placement_id", "example-placement") }
        val adapter = MetaRewardedAdapter(
            activity, "rewarded-unit-1", serverExtras, "example-bid-markup", CloudXReward("coins", 50), PrintingListener,
        )
        adapter.load()
        idle()
        print("Rewarded ad ready: ${adapter.isAdReady()}")
        adapter.show(activity)
        idle()
        adapter.destroy()
        print("After destroy, ready: ${adapter.isAdReady()}")
    }

    private object PrintingListener : CloudXRewardedAdapterListener {
        override fun onLoad() = print("onLoad")
        override fun onError(error: CloudXError) = print("onError ${error.formattedMessage}")
        override fun onShow() = print("onShow")
        override fun onImpression() = print("onImpression")
        override fun onClick() = print("onClick")
        override fun onUserRewarded(reward: CloudXReward) = print("onUserRewarded ${reward.amount} ${reward.label}")
        override fun onHide() = print("onHide")
    }

    private companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        fun print(line: String) = println("[sdk] $line")
    }
}
