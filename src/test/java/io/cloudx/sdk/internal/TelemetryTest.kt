/*
 * Tests RemoteLogTelemetryTracker against a MockWebServer. Entries queued with trackLogEntry are
 * posted as one JSON batch holding the context object and a logs array, either on the timer that
 * start begins or at once through flush. Each test enqueues the responses the tracker will get,
 * and nextBatch reads the body of the next request, while messages lists the entries' messages in
 * the order sent.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryApi
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TelemetryTest {
    @get:Rule
    val server = MockWebServer()

    private val sdkContext = TelemetrySdkContext("1.0.0", "com.example.game", "15", "Pixel")

    private fun tracker(maxQueueSize: Int = 300, intervalSeconds: Long = 10L) = RemoteLogTelemetryTracker(
        sdkContext, server.url("/logs").toString(), RemoteLogTelemetryApi(OkHttpClient()),
        maxQueueSize = maxQueueSize, sendIntervalSeconds = intervalSeconds,
    )

    /**
     * Waits up to 5 seconds; with no request takeRequest gives null and the !! fails the test.
     */
    private fun nextBatch() = JSONObject(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())

    private fun messages(batch: JSONObject) = batch.getJSONArray("logs").let { logs ->
        (0 until logs.length()).map { logs.getJSONObject(it).getString("message") }
    }

    @Test
    fun startSendsTheQueueEveryIntervalDroppingTheOldestPastMaxSize() {
        server.enqueue(MockResponse())
        // With room for 2 entries, queuing three drops the oldest, so only "second" and "third"
        // are sent. The 1 second interval keeps the first send well inside the 5 seconds that
        // nextBatch waits.
        val tracker = tracker(maxQueueSize = 2, intervalSeconds = 1L)
        tracker.trackLogEntry("INFO", "first", 1L)
        tracker.trackLogEntry("WARN", "second", 2L)
        tracker.trackLogEntry("ERROR", "third", 3L, "java.lang.IllegalStateException")
        tracker.start()
        val batch = nextBatch()
        tracker.stop()

        assertEquals(sdkContext.toJson().toString(), batch.getJSONObject("context").toString())
        assertEquals(listOf("second", "third"), messages(batch))
        val third = batch.getJSONArray("logs").getJSONObject(1)
        assertEquals("ERROR", third.getString("level"))
        assertEquals("java.lang.IllegalStateException", third.getString("throwable"))
        assertEquals(3L, third.getJSONObject("header").getLong("timestamp"))
    }

    @Test
    fun flushSendsAtOnceAndARejectedBatchIsNotSentAgain() = runBlocking {
        // The first flush gets a 500 and the second a 204. The second batch holds only "kept",
        // which shows that the rejected "lost" entry was dropped rather than queued again.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(204))
        val tracker = tracker()
        tracker.trackLogEntry("INFO", "lost", 1L)
        tracker.flush()
        tracker.trackLogEntry("INFO", "kept", 2L)
        tracker.flush()

        assertEquals(listOf("lost"), messages(nextBatch()))
        assertEquals(listOf("kept"), messages(nextBatch()))
    }
}
