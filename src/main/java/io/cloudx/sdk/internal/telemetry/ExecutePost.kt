package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toFailure
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess

import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Executes [request] through [executeWithRetry] and maps the response to a [CXResult].
 *
 * ## Result Mapping
 * - **200, 204**: success
 * - **429 errors**: [CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS]
 * - **4xx errors**: [CloudXErrorCode.NETWORK_CLIENT_ERROR] with the response body
 * - **5xx errors**: [CloudXErrorCode.NETWORK_SERVER_ERROR] with the response body
 * - **Other codes and I/O failures**: [CloudXErrorCode.NETWORK_ERROR]
 * - **Timeouts**: [CloudXErrorCode.NETWORK_TIMEOUT]
 * - **Other exceptions**: [CloudXErrorCode.INTERNAL_ERROR]
 *
 * Cancellation is rethrown.
 */
suspend fun OkHttpClient.executePost(
    request: Request,
    strategy: RetryStrategy,
    timeoutMs: Long?,
): CXResult<Unit> =
    try {
        // The response is closed by use once the body has been read, whichever branch is taken.
        executeWithRetry(
            request,
            strategy,
            timeoutMs,
        ).use { response ->
            val body = response.body?.string() ?: ""

            // Branches match in order, so 429 must stay above the 400..499 range or it would be
            // reported as a generic client error.
            when (response.code) {
                200, 204 -> Unit.toSuccess()
                429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()

                in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure(
                    "HTTP ${response.code}: $body",
                )

                in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure(
                    "HTTP ${response.code}: $body",
                )

                else -> {
                    CloudXErrorCode.NETWORK_ERROR.toFailure(
                        "HTTP ${response.code}: $body",
                    )
                }
            }
        }
    } catch (e: CancellationException) {
        // CancellationException is an IllegalStateException, so without this clause the catch-all
        // below would turn coroutine cancellation into a failure result.
        throw e // Propagate cancellation
    } catch (e: InterruptedIOException) {
        // InterruptedIOException, which includes socket timeouts, extends IOException, so this
        // clause must come before the IOException one.
        CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
    } catch (e: IOException) {
        CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
    } catch (e: Exception) {
        CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
    }
