/*
 * Sends a HEAD request to the configured url on the IO context, tagged as a geo request, and turns
 * the response headers into a name-to-value map wrapped in CXResult. Each status code and each
 * exception type maps to its own CloudXErrorCode failure. Callers therefore get a result value
 * instead of an exception, except on coroutine cancellation.
 */
package io.cloudx.sdk.internal.geo

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.httpclient.CXRequestType
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.withIOContext
import io.cloudx.sdk.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches raw geo headers via a HEAD request.
 */
internal class GeoApi(
    context: Context,
    private val url: String,
    private val httpClient: OkHttpClient = CloudXHttpClient.instance(context),
) {
    private val logger = CXLogger.forComponent("GeoApi")

    /**
     * Only a 200 response with at least one header succeeds. Every other outcome, including a
     * thrown network error, is returned as a Failure.
     */
    suspend fun fetchGeoHeaders(): CXResult<Map<String, String>> = withIOContext {
        val request = Request.Builder()
            .url(url)
            .tag(CXRequestType::class.java, CXRequestType.GEO)
            .head()
            .build()

        try {
            // Single attempt, no request timeout override
            httpClient.executeWithRetry(request, RetryStrategy.Constant(1), null).use { response ->
                val body = response.body?.string() ?: ""

                // Plain when: full control over status code ranges
                when {
                    response.code == 200 -> {
                        // Because put overwrites, a header name that appears more than once keeps
                        // only its last value.
                        val headers = buildMap {
                            response.headers.forEach { put(it.first, it.second) }
                        }
                        if (headers.isNotEmpty()) {
                            headers.toSuccess()
                        } else {
                            logger.w("No headers found in response")
                            CloudXErrorCode.NETWORK_INVALID_RESPONSE.toFailure(
                                "No headers found in response"
                            )
                        }
                    }

                    // A 204 is matched before the range checks, so it is reported as
                    // INTERNAL_ERROR instead of falling through to the generic NETWORK_ERROR
                    // branch.
                    response.code == 204 -> CloudXErrorCode.INTERNAL_ERROR.toFailure(
                        "Unexpected status: ${response.code}"
                    )

                    // This must stay above the 400..499 branch, otherwise a 429 would be reported
                    // as a plain client error.
                    response.code == 429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()

                    response.code in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure(
                        "HTTP ${response.code}: $body"
                    )

                    response.code in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure(
                        "HTTP ${response.code}: $body"
                    )

                    else -> CloudXErrorCode.NETWORK_ERROR.toFailure(
                        "HTTP ${response.code}: $body"
                    )
                }
            }

        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being turned into a failure
            // by the catch-all below.
            throw e
        } catch (e: InterruptedIOException) {
            // InterruptedIOException, which includes socket timeouts, is a subclass of
            // IOException, so it has to be caught first to be reported as a timeout.
            CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
        } catch (e: IOException) {
            CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
        } catch (e: Exception) {
            // Any remaining exception, such as one thrown while building the request, becomes
            // INTERNAL_ERROR.
            CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
        }
    }
}
