package io.cloudx.sdk.internal.httpclient

import io.cloudx.sdk.internal.CXLogger
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

private val logger = CXLogger.forComponent("HttpClient")

/**
 * Executes [request], trying again after an I/O failure (timeouts included) as [strategy] allows,
 * and returns the first response, whatever its status. [timeoutMs], when given, bounds each try
 * as a whole. The last I/O error is thrown when every try failed; cancelling the caller cancels
 * the call in flight.
 */
suspend fun OkHttpClient.executeWithRetry(
    request: Request,
    strategy: RetryStrategy,
    timeoutMs: Long?,
): Response {
    val attempts = strategy.attempts.coerceAtLeast(1)
    val type = request.tag(CXRequestType::class.java)
    var attempt = 1
    while (true) {
        try {
            return executeOnce(request, timeoutMs)
        } catch (e: IOException) {
            logger.w("${type ?: "HTTP"} ${request.method} ${request.url} failed (try $attempt of $attempts): $e")
            if (attempt >= attempts) throw e
        }
        attempt++
        delay(strategy.delayMs)
    }
}

private suspend fun OkHttpClient.executeOnce(request: Request, timeoutMs: Long?): Response =
    suspendCancellableCoroutine { continuation ->
        val call = newCall(request)
        if (timeoutMs != null) {
            call.timeout().timeout(timeoutMs, TimeUnit.MILLISECONDS)
        }
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }

            override fun onResponse(call: Call, response: Response) {
                continuation.resume(response) { _, _, _ -> response.close() }
            }
        })
    }
