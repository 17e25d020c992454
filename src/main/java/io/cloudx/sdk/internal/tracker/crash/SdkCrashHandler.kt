package io.cloudx.sdk.internal.tracker.crash

/**
 * Default uncaught exception handler: runs [onCrash], then hands the exception to the handler
 * that was installed before it, so the app's own handling (and the crash) goes on.
 */
class SdkCrashHandler(
    private val previous: Thread.UncaughtExceptionHandler?,
    private val onCrash: (Thread, Throwable) -> Unit,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            onCrash(thread, throwable)
        } finally {
            previous?.uncaughtException(thread, throwable)
        }
    }
}
