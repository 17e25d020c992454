/*
 * Sends each metric as its own POST. Callers fill a MetricsData builder, and trackNetworkCall
 * copies its JSON, adds the type's name under "type" and posts it on the tracker's scope without
 * waiting.
 */
package io.cloudx.sdk.internal.tracker.metrics

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryApi
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Each type carries the wire name that trackNetworkCall writes under "type". Network limits
 * trackNetworkCall to network metrics.
 */
sealed class MetricsType(val name: String) {
    sealed class Network(name: String) : MetricsType(name) {
        object AdapterInit : Network("network_call_adapter_init")
    }
}

/** The fields of one metric, set in builder style. */
class MetricsData {
    /**
     * Holds the fields across builder calls; calling a setter a second time overwrites the earlier
     * value.
     */
    private val json = JSONObject()

    fun durationMs(durationMs: Long) = apply { json.put("durationMs", durationMs) }

    fun adNetwork(adNetwork: AdNetwork) = apply { json.put("adNetwork", adNetwork.networkName) }

    /**
     * The error goes out as two flat fields, and a null message is sent as an empty string.
     */
    fun error(error: CloudXError) = apply {
        json.put("errorCode", error.code.name)
        json.put("errorMessage", error.message ?: "")
    }

    /**
     * Returns a copy made by reparsing the text. The put of "type" in trackNetworkCall therefore
     * leaves this builder unchanged, and the builder can be reused.
     */
    fun toJson(): JSONObject = JSONObject(json.toString())
}

/** Posts each metric at once to [endpointUrl] as {"type": type name, fields of the data}. */
class MetricsTracker(
    private val endpointUrl: String,
    private val api: RemoteLogTelemetryApi,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("MetricsTracker"),
) {
    fun trackNetworkCall(type: MetricsType.Network, data: MetricsData) {
        // For example, a builder holding durationMs 120 gives
        // {"durationMs":120,"type":"network_call_adapter_init"}.
        val metric = data.toJson().put("type", type.name)
        scope.launch { api.post(endpointUrl, metric) }
    }
}
