/*
 * Resolves adapter factories for the configured bidder networks, then initializes each bidder's
 * adapter one after another and records how long each took and whether it failed. Factory
 * resolution runs inside withIOContext and gets only the network keys. Its failure is returned at
 * once and nothing is initialized. After that the call always succeeds with the resolved
 * factories, whatever the individual adapters report. Each initialization attempt, successful or
 * not, goes through trackAdapterInit, which feeds both the metrics tracker and the telemetry
 * tracker.
 */
package io.cloudx.sdk.internal.initialization

import android.content.Context
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.telemetry.toTelemetryError
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.internal.util.withIOContext
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource

internal class AdapterInitializerService(
    private val adapterResolver: AdapterFactoryResolver = AdapterFactoryResolver(),
) {
    private val logger = CXLogger.forComponent("AdapterInitializerService")

    suspend fun resolveAndInitialize(
        context: Context,
        bidders: Map<AdNetwork, Config.Bidder>,
        eventTracker: EventTracker,
        eventTelemetryTracker: EventTelemetryTracker,
        metricsTracker: MetricsTracker,
        metricsTelemetryTracker: MetricsTelemetryTracker,
        testMode: Boolean,
    ): CXResult<AdapterFactories> {
        val factoriesResult = withIOContext {
            adapterResolver.resolveAdapterFactories(bidders.keys)
        }
        // The Failure is returned unchanged, so the caller sees the resolver's own error and no
        // adapter is touched.
        if (factoriesResult is CXResult.Failure) {
            return factoriesResult
        }

        // This line is reached only when the result is not a Failure.
        val adapterFactories = factoriesResult.requireSuccess()
        // Initialization outcomes never change the return value: even if every adapter fails, the
        // factories are still returned as a success.
        initializeAdapters(
            context = context,
            bidders = bidders,
            factories = adapterFactories,
            eventTracker = eventTracker,
            eventTelemetryTracker = eventTelemetryTracker,
            metricsTracker = metricsTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
            testMode = testMode,
        )

        return adapterFactories.toSuccess()
    }

    private suspend fun initializeAdapters(
        context: Context,
        bidders: Map<AdNetwork, Config.Bidder>,
        factories: AdapterFactories,
        eventTracker: EventTracker,
        eventTelemetryTracker: EventTelemetryTracker,
        metricsTracker: MetricsTracker,
        metricsTelemetryTracker: MetricsTelemetryTracker,
        testMode: Boolean,
    ) {
        val initializers = factories.initializers
        // Adapters are initialized sequentially in the map's iteration order, so each suspending
        // initialize finishes before the next begins and the total time is the sum of all of them.
        bidders.forEach { (adNetwork, bidder) ->
            val adapterInitializer = initializers[adNetwork]
            // A network with a bidder entry but no initializer is only warned about; no metric is
            // recorded for it.
            if (adapterInitializer == null) {
                logger.w("No initializer found for $adNetwork")
                return@forEach
            }

            // A monotonic mark keeps durations unaffected by wall-clock changes during
            // initialization.
            val mark = TimeSource.Monotonic.markNow()

            try {
                val result = adapterInitializer.initialize(context, bidder.initData, testMode)
                val durationMs = mark.elapsedNow().inWholeMilliseconds
                // A failure returned by the adapter is logged and reaches the metrics, but unlike
                // a thrown exception it is not sent to the two error trackers.
                val error = result.failureOrNull()
                if (error != null) {
                    logger.e("Failed to initialize adapter for $adNetwork: ${error.formattedMessage}")
                }
                trackAdapterInit(
                    metricsTracker = metricsTracker,
                    metricsTelemetryTracker = metricsTelemetryTracker,
                    adNetwork = adNetwork,
                    durationMs = durationMs,
                    error = error,
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops, instead of being recorded as an
                // adapter failure and moving on to the next network.
                throw e
            } catch (e: Exception) {
                val durationMs = mark.elapsedNow().inWholeMilliseconds
                logger.e("Failed to initialize adapter for $adNetwork", e)
                // The event tracker receives only the message, or an empty string when it is null,
                // while telemetry receives the full stack trace.
                eventTracker.trackError("Adapter initialization failed: $adNetwork", e.message ?: "")
                eventTelemetryTracker.trackError("Adapter initialization failed: $adNetwork", e.stackTraceToString())
                trackAdapterInit(
                    metricsTracker = metricsTracker,
                    metricsTelemetryTracker = metricsTelemetryTracker,
                    adNetwork = adNetwork,
                    durationMs = durationMs,
                    error = e.toCloudXError(),
                )
            }
        }
    }

    /**
     * Sends one duration and one optional error to both sinks. For example, a successful 250 ms
     * init yields MetricsData with durationMs 250 and the network, and a telemetry metric with
     * error null.
     */
    private fun trackAdapterInit(
        metricsTracker: MetricsTracker,
        metricsTelemetryTracker: MetricsTelemetryTracker,
        adNetwork: AdNetwork,
        durationMs: Long,
        error: CloudXError?,
    ) {
        metricsTracker.trackNetworkCall(
            type = MetricsType.Network.AdapterInit,
            data = MetricsData()
                .durationMs(durationMs)
                .adNetwork(adNetwork)
                .also { data -> if (error != null) data.error(error) },
        )
        metricsTelemetryTracker.track(
            TelemetryMetric.AdapterInit(
                adNetwork = adNetwork.networkName,
                durationMs = durationMs,
                error = error?.toTelemetryError(),
            ),
        )
    }
}
