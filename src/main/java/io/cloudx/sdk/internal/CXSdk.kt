package io.cloudx.sdk.internal

import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.tracker.EventTracker

/**
 * Process-wide holder of what the running SDK shares. The context is null until the SDK sets one.
 */
internal class CXSdk private constructor() {

    @Volatile
    private var sdkContext: SdkContext? = null

    fun getSdkContext(): SdkContext? = sdkContext

    fun setSdkContext(context: SdkContext?) {
        sdkContext = context
    }

    companion object {
        private val instance = CXSdk()

        fun getInstance(): CXSdk = instance
    }
}

/** The trackers of a running SDK. */
internal class SdkContext(
    val eventTracker: EventTracker,
    val eventTelemetryTracker: EventTelemetryTracker,
)
