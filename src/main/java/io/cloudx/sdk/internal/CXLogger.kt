/*
 * Wraps android.util.Log so that each SDK component logs under its own tag. forComponent and
 * forAdUnit build a ScopedLogger that holds the tag and a message prefix. Each level call on it
 * forwards to Log with the prefix prepended.
 */
package io.cloudx.sdk.internal

import android.util.Log

/**
 * The SDK's logger, over android.util.Log. Tags are prefixed with "CX:".
 */
object CXLogger {

    /**
     * The empty prefix leaves messages unchanged.
     */
    fun forComponent(component: String): ScopedLogger = ScopedLogger(tagOf(component), "")

    /** Prefixes each message with the ad unit id. */
    fun forAdUnit(component: String, adUnitId: String): ScopedLogger =
        ScopedLogger(tagOf(component), "[$adUnitId] ")

    /**
     * A one-off error line that needs no ScopedLogger.
     */
    fun e(component: String, message: String, throwable: Throwable? = null) {
        Log.e(tagOf(component), message, throwable)
    }

    private fun tagOf(component: String) = "CX:$component"
}

/**
 * With an internal constructor, instances outside this module come only from CXLogger.
 */
class ScopedLogger internal constructor(
    private val tag: String,
    private val prefix: String,
) {
    fun d(message: String, throwable: Throwable? = null) {
        Log.d(tag, prefix + message, throwable)
    }

    fun i(message: String, throwable: Throwable? = null) {
        Log.i(tag, prefix + message, throwable)
    }

    fun w(message: String, throwable: Throwable? = null) {
        Log.w(tag, prefix + message, throwable)
    }

    fun e(message: String, throwable: Throwable? = null) {
        Log.e(tag, prefix + message, throwable)
    }
}
