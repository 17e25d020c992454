/*
 * Checks that an exception thrown in a coroutine launched from ThreadUtils.createIOScope reaches
 * both SDK trackers installed on the CXSdk singleton. The mock server receives the event tracker's
 * post to /events and the remote log tracker's flush to /telemetry, and the test reads the JSON
 * body of each request; the SDK context is cleared at the end so later tests do not share these
 * trackers.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryApi
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.util.ThreadUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TagExceptionHandlerTest {
    @get:Rule
    val server = MockWebServer()

    @Test
    fun failingCoroutineReachesTheSdkEventTrackers() {
        val api = RemoteLogTelemetryApi(OkHttpClient())
        val remoteLog = RemoteLogTelemetryTracker(
            TelemetrySdkContext("1.0.0", "com.example.game", "15", "Pixel"), server.url("/telemetry").toString(), api,
        )
        // One response for each expected request: the event post, then the telemetry flush.
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        CXSdk.getInstance().setSdkContext(
            SdkContext(EventTracker(server.url("/events").toString(), api), EventTelemetryTracker(remoteLog))
        )
        try {
            ThreadUtils.createIOScope("Loader").launch { throw IllegalStateException("boom") }

            // The event request is expected first; after a 5 second timeout takeRequest gives null
            // and the !! fails the test.
            val event = JSONObject(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())
            assertEquals("Uncaught coroutine exception in Loader: boom", event.getString("message"))

            var telemetry: RecordedRequest? = null
            // The log entry may reach the telemetry queue later than the event is sent, so flush
            // is retried up to 50 times, waiting 50 ms for a request after each, and the loop
            // stops at the first request that arrives.
            for (i in 1..50) {
                runBlocking { remoteLog.flush() }
                telemetry = server.takeRequest(50, TimeUnit.MILLISECONDS) ?: continue
                break
            }
            val log = JSONObject(telemetry!!.body.readUtf8()).getJSONArray("logs").getJSONObject(0)
            assertEquals("ERROR", log.getString("level"))
            assertEquals("Uncaught coroutine exception in Loader: boom", log.getString("message"))
        } finally {
            CXSdk.getInstance().setSdkContext(null)
        }
    }
}
