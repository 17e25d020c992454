package io.cloudx.sdk.internal.tracker.winloss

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

/**
 * Executes the request with retry and maps outcome to success or CloudXError.
 * @param request The OkHttp request to execute.
 * @param retryStrategy The strategy for retry logic.
 * @return CXResult.Success(Unit) if the request succeeds with HTTP 200 or 204, otherwise CXResult.Failure with mapped CloudXError.
 */
internal suspend fun executeRequestResult(
    client: OkHttpClient,
    request: Request,
    retryStrategy: RetryStrategy,
    timeoutMs: Long?,
): CXResult<Unit> = try {
    // use closes the response on every branch.
    client
        .executeWithRetry(request, retryStrategy, timeoutMs)
        .use { response ->
            val bodyStr = response.body?.string().orEmpty()
            when (response.code) {
                200 -> Unit.toSuccess()
                204 -> Unit.toSuccess()
                // Must stay above the 400..499 range, because when takes the first matching
                // branch.
                429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${response.code}: $bodyStr")
                in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${response.code}: $bodyStr")
                else -> CloudXErrorCode.NETWORK_ERROR.toFailure("HTTP ${response.code}: $bodyStr")
            }
        }
} catch (e: CancellationException) {
    // Rethrown so coroutine cancellation propagates instead of becoming a failure result; the
    // broad Exception catch below would otherwise swallow it.
    throw e // cooperative cancellation
} catch (e: InterruptedIOException) {
    // SocketTimeoutException extends InterruptedIOException, which extends IOException, so this
    // catch must come before the IOException one.
    CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
} catch (e: IOException) {
    CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
} catch (e: Exception) {
    CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
}
