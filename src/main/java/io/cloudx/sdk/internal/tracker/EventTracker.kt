/*
 * Reports each error right away as one POST. trackError builds the event on the caller's thread
 * and takes the time at that moment. It then posts from a coroutine on the tracker's scope, so the
 * call returns before the request finishes.
 */
package io.cloudx.sdk.internal.tracker

import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryApi
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Posts each error at once to [endpointUrl] as {"type":"error", message, stackTrace, timestamp}. */
class EventTracker(
    private val endpointUrl: String,
    private val api: RemoteLogTelemetryApi,
    private val timeProvider: TimeProviderService = TimeProviderService(),
    private val scope: CoroutineScope = ThreadUtils.createIOScope("EventTracker"),
) {
    fun trackError(message: String, stackTrace: String) {
        val event = JSONObject()
            .put("type", "error")
            .put("message", message)
            .put("stackTrace", stackTrace)
            .put("timestamp", timeProvider.currentTime())
        // The result of post is not checked. The default scope is an IO supervisor scope, so a
        // failing post does not cancel other posts.
        scope.launch { api.post(endpointUrl, event) }
    }
}
