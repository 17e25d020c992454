/*
 * Sends each JSON document as one HTTP POST through OkHttp. post turns the payload into a UTF-8
 * JSON body, and executePost handles the request with the retry strategy and timeout given at
 * construction.
 */
package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.util.CXResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Posts JSON documents; the outcome maps as [executePost] documents. */
class RemoteLogTelemetryApi(
    private val httpClient: OkHttpClient,
    private val retryStrategy: RetryStrategy = RetryStrategy.Constant(3),
    private val timeoutMs: Long? = 10_000L,
) {
    suspend fun post(url: String, payload: JSONObject): CXResult<Unit> {
        val request = Request.Builder()
            .url(url)
            .post(payload.toString().toRequestBody(JSON))
            .build()
        // Retries, the timeout (null is allowed) and the mapping to CXResult all happen in
        // executePost.
        return httpClient.executePost(request, retryStrategy, timeoutMs)
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
