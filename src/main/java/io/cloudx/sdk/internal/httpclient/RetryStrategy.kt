package io.cloudx.sdk.internal.httpclient

/** How often a request is tried when it fails with an I/O error. */
sealed class RetryStrategy {
    abstract val attempts: Int
    abstract val delayMs: Long

    /** Up to [attempts] tries in all, [delayMs] apart. */
    data class Constant(
        override val attempts: Int,
        override val delayMs: Long = 1000L,
    ) : RetryStrategy()
}
