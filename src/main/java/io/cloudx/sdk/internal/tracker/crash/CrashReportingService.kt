/*
 * Installs a process-wide uncaught exception handler that records crashes linked to known ad
 * network packages. The handler keeps the message and stack trace in two trackers: one for the
 * crash endpoint and one for crash telemetry. sendPendingCrash later forwards whatever those
 * trackers hold. The handler is given the previous default handler when it is created.
 */
package io.cloudx.sdk.internal.tracker.crash

import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.sdkPackagePrefix
import io.cloudx.sdk.internal.telemetry.CrashTelemetryTracker

internal class CrashReportingService(
    private val crashTracker: CrashTracker,
    private val crashTelemetryTracker: CrashTelemetryTracker,
) {

    companion object {
        /**
         * Computed once, on the first crash check; networks for which sdkPackagePrefix returns
         * null are dropped.
         */
        private val crashPackagePrefixes by lazy {
            AdNetwork.entries.mapNotNull { sdkPackagePrefix(it) }
        }
    }

    fun registerSdkCrashHandler() {
        // Only install SDK crash handler if it is not already installed
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // Stops the SDK handler from wrapping another SDK handler when registration is called more
        // than once.
        if (current is SdkCrashHandler) return

        Thread.setDefaultUncaughtExceptionHandler(
            SdkCrashHandler(current) { _, throwable ->
                if (!isSdkRelatedCrash(throwable)) return@SdkCrashHandler

                val errorMessage = throwable.message ?: "Unknown error"
                val stackTrace = throwable.stackTraceToString()

                // Each cache call is wrapped on its own so that a failure in one tracker does not
                // stop the other from recording.
                runCatching {
                    crashTracker.cacheCrash(
                        errorMessage = errorMessage,
                        stackTrace = stackTrace
                    )
                }

                runCatching {
                    crashTelemetryTracker.cacheCrash(
                        errorMessage = errorMessage,
                        stackTrace = stackTrace
                    )
                }
            }
        )
    }

    /**
     * The two sends are independent, so an exception from the first is swallowed and the second
     * still runs.
     */
    fun sendPendingCrash() {
        // Send pending crash to Crash endpoint
        runCatching { crashTracker.sendPendingCrash() }

        // Send pending crash to Crash Telemetry endpoint
        runCatching { crashTelemetryTracker.sendPendingCrash() }
    }

    // Treat the exception as SDK related if any stack frame's class starts with
    // one of the known ad network package prefixes
    private fun isSdkRelatedCrash(throwable: Throwable): Boolean {
        // A crash counts if any frame matches, even one deep in the trace, so an app exception
        // thrown under an ad network frame also counts.
        return throwable.stackTrace.any { element ->
            crashPackagePrefixes.any { prefix -> element.className.startsWith(prefix) }
        }
    }
}
