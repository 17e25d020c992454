package io.cloudx.sdk

import io.cloudx.sdk.internal.util.CXResult

/**
 * An error with its [code], an optional [message] and the [cause] it came from.
 */
data class CloudXError(
    val code: CloudXErrorCode,
    val message: String? = null,
    val cause: Throwable? = null,
) {
    /** The code name, followed by the message when there is one. */
    val formattedMessage: String
        get() = if (message.isNullOrEmpty()) code.name else "${code.name}: $message"
}

fun CloudXErrorCode.toCloudXError(message: String? = null, cause: Throwable? = null): CloudXError =
    CloudXError(this, message, cause)

@JvmName("codeToCloudXError")
fun toCloudXError(code: CloudXErrorCode, message: String? = null, cause: Throwable? = null): CloudXError =
    CloudXError(code, message, cause)

/** An unexpected exception: [CloudXErrorCode.INTERNAL_ERROR] with its message. */
fun Throwable.toCloudXError(): CloudXError =
    CloudXError(CloudXErrorCode.INTERNAL_ERROR, message, this)

fun CloudXErrorCode.toFailure(message: String? = null, cause: Throwable? = null): CXResult.Failure =
    CXResult.Failure(toCloudXError(message, cause))

@JvmName("codeToFailure")
fun toFailure(code: CloudXErrorCode, message: String? = null, cause: Throwable? = null): CXResult.Failure =
    code.toFailure(message, cause)
