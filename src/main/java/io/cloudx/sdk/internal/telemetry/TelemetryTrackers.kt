package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.common.service.TimeProviderService

/** Errors as telemetry: queued as ERROR entries of [remoteLog]. */
class EventTelemetryTracker(
    private val remoteLog: RemoteLogTelemetryTracker,
    private val timeProvider: TimeProviderService = TimeProviderService(),
) {
    fun trackError(message: String, stackTrace: String) {
        remoteLog.trackLogEntry("ERROR", message, timeProvider.currentTime(), stackTrace)
    }
}

/** Metrics as telemetry: queued as METRIC entries of [remoteLog], the message is the metric's JSON. */
class MetricsTelemetryTracker(
    private val remoteLog: RemoteLogTelemetryTracker,
    private val timeProvider: TimeProviderService = TimeProviderService(),
) {
    fun track(metric: TelemetryMetric) {
        remoteLog.trackLogEntry("METRIC", metric.toJson().toString(), timeProvider.currentTime())
    }
}
