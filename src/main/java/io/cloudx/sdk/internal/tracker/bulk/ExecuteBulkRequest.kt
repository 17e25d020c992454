/*
 * Sends one bulk HTTP request through the retrying client and turns both the response status and
 * any thrown exception into a CXResult<Unit>, so the only exception a caller can see is coroutine
 * cancellation.
 */
package io.cloudx.sdk.internal.tracker.bulk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.toFailure

import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException

import okhttp3.OkHttpClient
import okhttp3.Request

private suspend fun executeBulkRequest(
    client: OkHttpClient,
    request: Request,
    strategy: RetryStrategy,
    timeoutMs: Long?,
): CXResult<Unit> {
    return try {
        // The body is read for every status so that error results can include it, and use closes
        // the response once it has been read.
        client.executeWithRetry(request, strategy, timeoutMs).use { response ->
            val body = response.body?.string().orEmpty()
            when (response.code) {
                200, 204 -> toSuccess(Unit)
                // 429 is matched before the 400..499 range, so rate limiting gets its own code and
                // no body text; a 404, for example, gives NETWORK_CLIENT_ERROR with "HTTP 404:
                // <body>".
                429 -> toFailure(CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS)
                in 400..499 -> toFailure(CloudXErrorCode.NETWORK_CLIENT_ERROR, "HTTP ${response.code}: $body")
                in 500..599 -> toFailure(CloudXErrorCode.NETWORK_SERVER_ERROR, "HTTP ${response.code}: $body")
                else -> toFailure(CloudXErrorCode.NETWORK_ERROR, "HTTP ${response.code}: $body")
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of becoming a failure result.
        throw e
    } catch (e: InterruptedIOException) {
        // InterruptedIOException is a subclass of IOException, so it is caught first to be
        // reported as a timeout.
        toFailure(CloudXErrorCode.NETWORK_TIMEOUT, e.message, e)
    } catch (e: IOException) {
        toFailure(CloudXErrorCode.NETWORK_ERROR, e.message, e)
    } catch (e: Exception) {
        toFailure(CloudXErrorCode.INTERNAL_ERROR, e.message, e)
    }
}
