package io.cloudx.sdk.internal.common.service

/** Wall-clock time in milliseconds; open so that a test can set the time. */
open class TimeProviderService {
    open fun currentTime(): Long = System.currentTimeMillis()
}
