package io.cloudx.sdk.internal

import android.content.ContextWrapper
import io.cloudx.adapter.await
import io.cloudx.adapter.extras
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.initialization.AdapterInitializerService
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdapterInitializationTest {
    @get:Rule
    val server = MockWebServer()

    /**
     * InMobi's initializer throws on a context without a base, Vungle's fails without an app id,
     * InMobi's succeeds with an account id, and Meta's adapter has no initializer.
     */
    @Test
    fun eachBidderIsInitializedWithItsDataAndRecorded() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse()
        }
        val api = RemoteLogTelemetryApi(OkHttpClient())
        val remoteLog = RemoteLogTelemetryTracker(
            TelemetrySdkContext("1.0.0", "com.example.game", "15", "Pixel"), server.url("/telemetry").toString(), api,
        )
        val service = AdapterInitializerService()
        io.cloudx.adapter.vungle.Initializer.initialized.set(false)
        fun initialize(context: android.content.Context, bidders: Map<AdNetwork, Config.Bidder>) = await {
            service.resolveAndInitialize(
                context,
                bidders,
                EventTracker(server.url("/events").toString(), api),
                EventTelemetryTracker(remoteLog),
                MetricsTracker(server.url("/metrics").toString(), api),
                MetricsTelemetryTracker(remoteLog),
                testMode = true,
            ).requireSuccess()
        }
        val inMobi = Config.Bidder(extras("account_id" to "acc"))
        val thrown = initialize(ContextWrapper(null), mapOf(AdNetwork.InMobi to inMobi, AdNetwork.Meta to Config.Bidder(extras())))
        assertEquals(setOf(AdNetwork.InMobi), thrown.initializers.keys)
        assertTrue(ShadowLog.getLogsForTag("CX:AdapterInitializerService").any { it.msg == "No initializer found for Meta" })
        initialize(RuntimeEnvironment.getApplication(), mapOf(AdNetwork.Vungle to Config.Bidder(extras()), AdNetwork.InMobi to inMobi))

        await { remoteLog.flush() }
        val byPath = (1..5).map { server.takeRequest(5, TimeUnit.SECONDS)!! }
            .groupBy({ it.path }, { JSONObject(it.body.readUtf8()) })
        val metrics = byPath.getValue("/metrics")
        assertEquals(
            setOf("InMobi INTERNAL_ERROR", "Vungle ADAPTER_INVALID_SERVER_EXTRAS", "InMobi "),
            metrics.map { it.getString("adNetwork") + " " + it.optString("errorCode") }.toSet(),
        )
        // Only the thrown exception reaches the event trackers.
        assertEquals("Adapter initialization failed: InMobi", byPath.getValue("/events").single().getString("message"))
        val logs = byPath.getValue("/telemetry").single().getJSONArray("logs")
        val entries = (0 until logs.length()).map { logs.getJSONObject(it) }
        assertEquals(listOf("ERROR", "METRIC", "METRIC", "METRIC"), entries.map { it.getString("level") })
        val failed = JSONObject(entries[2].getString("message"))
        assertEquals("adapter_init Vungle", failed.getString("name") + " " + failed.getString("adNetwork"))
        assertEquals("ADAPTER_INVALID_SERVER_EXTRAS", failed.getJSONObject("error").getString("code"))
    }
}
