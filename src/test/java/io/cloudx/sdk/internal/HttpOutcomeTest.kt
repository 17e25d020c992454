package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.telemetry.executePost
import io.cloudx.sdk.internal.tracker.winloss.executeRequestResult
import io.cloudx.sdk.internal.util.CXResult
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpOutcomeTest {
    @get:Rule
    val server = MockWebServer()

    // OkHttp's own silent retry on a dropped connection would hide the I/O failures under test.
    private val client = OkHttpClient.Builder().retryOnConnectionFailure(false).build()
    private val once = RetryStrategy.Constant(1)
    private fun post() = Request.Builder().url(server.url("/n")).post("{}".toRequestBody()).build()

    /** Win/loss notice: executeRequestResult maps each outcome as documented. */
    @Test
    fun winLossNoticeMapsEachOutcome() = runBlocking {
        assertMapping { executeRequestResult(client, post(), once, 300L) }
    }

    @Test
    fun telemetryPostMapsEachOutcome() = runBlocking {
        assertMapping { client.executePost(post(), once, 300L) }
    }

    private suspend fun assertMapping(call: suspend () -> CXResult<Unit>) {
        val cases = listOf(
            MockResponse().setResponseCode(200) to null,
            MockResponse().setResponseCode(204) to null,
            MockResponse().setResponseCode(429) to CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS,
            MockResponse().setResponseCode(400).setBody("bad") to CloudXErrorCode.NETWORK_CLIENT_ERROR,
            MockResponse().setResponseCode(502) to CloudXErrorCode.NETWORK_SERVER_ERROR,
            MockResponse().setResponseCode(304) to CloudXErrorCode.NETWORK_ERROR,
            MockResponse().setHeadersDelay(1, TimeUnit.SECONDS) to CloudXErrorCode.NETWORK_TIMEOUT,
            MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) to CloudXErrorCode.NETWORK_ERROR,
        )
        for ((response, code) in cases) {
            server.enqueue(response)
            val result = call()
            assertEquals(response.status, code, result.failureOrNull()?.code)
            if (code == null) assertTrue(result is CXResult.Success)
        }
        assertEquals("HTTP 400: bad", run { server.enqueue(MockResponse().setResponseCode(400).setBody("bad")); call() }.failureOrNull()?.message)
    }

    @Test
    fun ioFailuresAreRetriedUpToTheAttemptsThenThrown() = runBlocking {
        repeat(2) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)) }
        server.enqueue(MockResponse().setBody("ok"))
        val response = client.executeWithRetry(post(), RetryStrategy.Constant(3, delayMs = 10), null)
        assertEquals("ok", response.use { it.body!!.string() })
        assertEquals(3, server.requestCount)

        repeat(2) { server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)) }
        server.enqueue(MockResponse().setBody("late"))
        try {
            client.executeWithRetry(post(), RetryStrategy.Constant(2, delayMs = 10), null).close()
            fail("expected the last I/O error")
        } catch (e: IOException) {
            assertEquals(5, server.requestCount)
        }
    }

    @Test
    fun timeoutBoundsEachCall() = runBlocking {
        server.enqueue(MockResponse().setHeadersDelay(2, TimeUnit.SECONDS))
        val started = System.nanoTime()
        try {
            client.executeWithRetry(post(), once, 300L).close()
            fail("expected a timeout")
        } catch (e: InterruptedIOException) {
            assertTrue(System.nanoTime() - started < TimeUnit.MILLISECONDS.toNanos(1500))
        }
    }
}
