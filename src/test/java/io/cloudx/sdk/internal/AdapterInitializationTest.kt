package io.cloudx.sdk.internal

import android.os.Bundle
import io.cloudx.adapter.meta.Initializer
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.initialization.AdapterInitializerService
import io.cloudx.sdk.internal.initialization.AdapterMetadata
import io.cloudx.sdk.internal.initialization.AdapterMetadataResolver
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryApi
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdapterInitializationTest {
    @get:Rule
    val server = MockWebServer()

    @Test
    fun eachBidderIsInitializedWithItsDataAndRecorded() = runBlocking {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse()
        }
        val api = RemoteLogTelemetryApi(OkHttpClient())
        val remoteLog = RemoteLogTelemetryTracker(
            TelemetrySdkContext("1.0.0", "com.example.game", "15", "Pixel"), server.url("/telemetry").toString(), api,
        )
        val service = AdapterInitializerService()
        Initializer.calls.clear()
        for (outcome in listOf("ok", "fail", "throw")) {
            val initData = Bundle().apply { putString("outcome", outcome) }
            val factories = service.resolveAndInitialize(
                RuntimeEnvironment.getApplication(),
                mapOf(AdNetwork.Meta to Config.Bidder(initData)),
                EventTracker(server.url("/events").toString(), api),
                EventTelemetryTracker(remoteLog),
                MetricsTracker(server.url("/metrics").toString(), api),
                MetricsTelemetryTracker(remoteLog),
                testMode = true,
            ).requireSuccess()
            assertEquals(setOf(AdNetwork.Meta), factories.initializers.keys)
        }
        assertEquals(listOf("ok" to true, "fail" to true, "throw" to true), Initializer.calls)

        remoteLog.flush()
        val byPath = (1..5).map { server.takeRequest(5, TimeUnit.SECONDS)!! }
            .groupBy({ it.path }, { JSONObject(it.body.readUtf8()) })
        val metrics = byPath.getValue("/metrics")
        assertEquals(List(3) { "Meta" }, metrics.map { it.getString("adNetwork") })
        assertEquals(
            setOf("", "ADAPTER_INITIALIZATION_ERROR", "INTERNAL_ERROR"),
            metrics.map { it.optString("errorCode") }.toSet(),
        )
        // Only the thrown exception reaches the event trackers.
        assertEquals("Adapter initialization failed: Meta", byPath.getValue("/events").single().getString("message"))
        val logs = byPath.getValue("/telemetry").single().getJSONArray("logs")
        val entries = (0 until logs.length()).map { logs.getJSONObject(it) }
        assertEquals(listOf("METRIC", "METRIC", "ERROR", "METRIC"), entries.map { it.getString("level") })
        val failed = JSONObject(entries[1].getString("message"))
        assertEquals("adapter_init Meta", failed.getString("name") + " " + failed.getString("adNetwork"))
        assertEquals("ADAPTER_INITIALIZATION_ERROR", failed.getJSONObject("error").getString("code"))
    }

    /** Each network's `MetadataProvider` object, where its adapter has one, gives its versions. */
    @Test
    fun metadataListsTheNetworksWhoseAdapterHasAProvider() {
        val providers = AdNetwork.entries.mapNotNull { network ->
            val provider = runCatching {
                Class.forName("${network.toAdapterPackagePrefix()}MetadataProvider").kotlin.objectInstance
            }.getOrNull() as? CloudXAdapterMetadataProvider
            provider?.let { AdapterMetadata(network, it.adapterVersion, it.networkSdkVersion) }
        }
        assertEquals(providers, AdapterMetadataResolver().resolve())
    }
}
