/*
 * Checks the adapter initialization service and the metadata resolver together under Robolectric.
 * The first test clears each adapter's initialized flag and gives every AdNetwork a bidder config
 * built from one shared bundle of extras. It then runs the service with event, metrics and
 * telemetry trackers that all post to a MockWebServer. It expects an initializer for each network
 * that has one, each network SDK to report itself initialized, and one metrics body per
 * initialized network with no error code. The second test checks the adapter and network SDK
 * versions the resolver reports for every network.
 */
package io.cloudx.adapter

import com.inmobi.sdk.InMobiSdk
import com.unity3d.ads.UnityAds
import com.vungle.ads.VungleAds

import io.cloudx.adapter.mintegral.isMintegralSdkInitialized
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.initialization.AdapterInitializerService
import io.cloudx.sdk.internal.initialization.AdapterMetadataResolver
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryApi
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdapterSdkCoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Every request gets a default response, so tracker posts succeed and stay queued for
            // takeRequest.
            override fun dispatch(request: RecordedRequest) = MockResponse()
        }
    }

    /**
     * Each test instance creates its own server, so it is shut down after the test.
     */
    @After
    fun stopServer() = server.shutdown()

    @Test
    fun initializerServiceInitializesEachNetworkThroughItsInitializer() {
        // Clearing these flags makes each initializer start from uninitialized regardless of
        // earlier tests.
        listOf(
            io.cloudx.adapter.unityads.Initializer.initialized,
            io.cloudx.adapter.mintegral.Initializer.initialized,
            io.cloudx.adapter.vungle.Initializer.initialized,
        ).forEach { it.set(false) }
        // One bundle holds the keys of all the networks at once, so the same Bidder config can go
        // to every network.
        val initData = extras("account_id" to "acc", "game_id" to "1234", "app_id" to "app", "app_key" to "key")
        val api = RemoteLogTelemetryApi(OkHttpClient())
        val remoteLog = RemoteLogTelemetryTracker(
            TelemetrySdkContext("3.0.0", context.packageName, "15", "robolectric"), server.url("/log").toString(), api,
        )
        // await keeps idling the main looper while the suspending call runs, so callbacks posted
        // to it can complete.
        val result = await {
            AdapterInitializerService().resolveAndInitialize(
                context,
                AdNetwork.entries.associateWith { Config.Bidder(initData) },
                EventTracker(server.url("/events").toString(), api),
                EventTelemetryTracker(remoteLog),
                MetricsTracker(server.url("/metrics").toString(), api),
                MetricsTelemetryTracker(remoteLog),
                false,
            )
        }

        // The Meta adapter has no initializer of its own.
        val initialized = result.requireSuccess().initializers.keys
        assertEquals(setOf(AdNetwork.InMobi, AdNetwork.UnityAds, AdNetwork.Mintegral, AdNetwork.Vungle), initialized)
        assertTrue(InMobiSdk.isSDKInitialized() && UnityAds.isInitialized && isMintegralSdkInitialized() && VungleAds.isInitialized())
        // Takes one request per initialized network, waiting up to five seconds for each; !! fails
        // the test if one never arrives. The first requests received are treated as the metrics
        // bodies, and their adNetwork values must match the network names as a set.
        val metrics = List(initialized.size) { JSONObject(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()) }
        assertEquals(initialized.map { it.networkName }.toSet(), metrics.map { it.getString("adNetwork") }.toSet())
        assertFalse(metrics.any { it.has("errorCode") })
    }

    @Test
    fun metadataResolverFindsEachAdaptersVersions() {
        // Each entry maps a network to its adapter version and network SDK version. Map equality
        // also requires exactly these five networks.
        val versions = AdapterMetadataResolver().resolve().associate { it.adNetwork to (it.adapterVersion to it.networkSdkVersion) }
        assertEquals(
            mapOf(
                AdNetwork.Meta to ("3.0.0" to "6.20.0"),
                AdNetwork.InMobi to ("3.0.0" to InMobiSdk.getVersion()),
                AdNetwork.UnityAds to ("3.0.0" to UnityAds.getVersion()),
                AdNetwork.Mintegral to ("3.0.0" to "17.0.91"),
                AdNetwork.Vungle to ("3.0.0" to VungleAds.getSdkVersion()),
            ),
            versions,
        )
    }
}
