package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

/** Who sends the telemetry: sent as "context" with each batch. */
data class TelemetrySdkContext(
    val sdkVersion: String,
    val appPackage: String,
    val osVersion: String,
    val deviceModel: String,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("sdkVersion", sdkVersion)
        .put("appPackage", appPackage)
        .put("osVersion", osVersion)
        .put("deviceModel", deviceModel)
}

/** The header of each telemetry entry. */
fun newTelemetryHeader(id: String, timestamp: Long): JSONObject = JSONObject()
    .put("id", id)
    .put("timestamp", timestamp)
