package io.cloudx.sdk.internal.tracker.crash

import android.content.Context
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryApi
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Keeps a crash on disk (the process is about to die) and, on the next start, posts it to
 * [endpointUrl] as {errorMessage, stackTrace, timestamp}.
 */
class CrashTracker(
    context: Context,
    private val endpointUrl: String,
    private val api: RemoteLogTelemetryApi,
    private val timeProvider: TimeProviderService = TimeProviderService(),
    private val scope: CoroutineScope = ThreadUtils.createIOScope("CrashTracker"),
) {
    private val store = PendingCrashStore(context, "cloudx_crash")

    fun cacheCrash(errorMessage: String, stackTrace: String) {
        store.save(errorMessage, stackTrace, timeProvider.currentTime())
    }

    fun sendPendingCrash() {
        val crash = store.take() ?: return
        val payload = JSONObject()
            .put("errorMessage", crash.errorMessage)
            .put("stackTrace", crash.stackTrace)
            .put("timestamp", crash.timestamp)
        scope.launch { api.post(endpointUrl, payload) }
    }
}
