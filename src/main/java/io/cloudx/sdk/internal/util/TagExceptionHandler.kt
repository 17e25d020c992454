/*
 * Logs an uncaught coroutine exception under its tag, then reports a message and stack trace to
 * the SDK's event tracker and telemetry tracker, whichever the SDK context provides.
 */
package io.cloudx.sdk.internal.util

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.CXSdk
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class TagExceptionHandler(private val tag: String) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        CXLogger.e(tag, "Uncaught coroutine exception", exception)

        val errorMessage = buildString {
            append("Uncaught coroutine exception in $tag: ")
            // A null message falls back to the class name, e.g. "Uncaught coroutine exception in
            // Ads: IllegalStateException".
            append(exception.message ?: exception::class.simpleName)
        }
        val stackTrace = exception.stackTraceToString()

        // runCatching keeps a failure while reporting from escaping the handler.
        runCatching {
            // Session/app/remote.
            CXSdk.getInstance().getSdkContext()?.eventTracker?.let { eventTracker ->
                eventTracker.trackError(errorMessage, stackTrace)
            }

            // Telemetry
            CXSdk.getInstance().getSdkContext()?.eventTelemetryTracker?.let { eventTelemetryTracker ->
                eventTelemetryTracker.trackError(errorMessage, stackTrace)
            }
        }
    }

}
