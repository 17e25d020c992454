/*
 * Builds the JSON form of telemetry values. A TelemetryError takes the code name and message of a
 * CloudXError, and each TelemetryMetric subtype writes its name and its own fields, adding a
 * nested error object only when it has one.
 */
package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.CloudXError
import org.json.JSONObject

/** An error as telemetry carries it. */
data class TelemetryError(val code: String, val message: String?) {
    /**
     * A null message is written as an empty string, so the "message" key is always present;
     * org.json removes a key when it is put with null.
     */
    fun toJson(): JSONObject = JSONObject().put("code", code).put("message", message ?: "")
}

fun CloudXError.toTelemetryError(): TelemetryError = TelemetryError(code.name, message)

sealed class TelemetryMetric(val name: String) {

    abstract fun toJson(): JSONObject

    data class AdapterInit(
        val adNetwork: String,
        val durationMs: Long,
        val error: TelemetryError?,
    ) : TelemetryMetric("adapter_init") {
        override fun toJson(): JSONObject = JSONObject()
            .put("name", name)
            .put("adNetwork", adNetwork)
            .put("durationMs", durationMs)
            .apply { error?.let { put("error", it.toJson()) } }
    }
}
