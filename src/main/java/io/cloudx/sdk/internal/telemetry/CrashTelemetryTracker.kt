package io.cloudx.sdk.internal.telemetry

import android.content.Context
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.internal.tracker.crash.PendingCrashStore

/**
 * Keeps a crash on disk (the process is about to die) and, on the next start, queues it as a
 * CRASH entry of [remoteLog] with the time it happened.
 */
class CrashTelemetryTracker(
    context: Context,
    private val remoteLog: RemoteLogTelemetryTracker,
    private val timeProvider: TimeProviderService = TimeProviderService(),
) {
    private val store = PendingCrashStore(context, "cloudx_crash_telemetry")

    fun cacheCrash(errorMessage: String, stackTrace: String) {
        store.save(errorMessage, stackTrace, timeProvider.currentTime())
    }

    fun sendPendingCrash() {
        val crash = store.take() ?: return
        remoteLog.trackLogEntry("CRASH", crash.errorMessage, crash.timestamp, crash.stackTrace)
    }
}
