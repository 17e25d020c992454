package io.cloudx.sdk.internal.util

import io.cloudx.sdk.CloudXError

/**
 * The outcome of an operation: a [Success] with its value or a [Failure] with its error.
 */
sealed class CXResult<out T> {

    data class Success<out T>(val value: T) : CXResult<T>()

    data class Failure(val error: CloudXError) : CXResult<Nothing>()

    /** The value; throws IllegalStateException on a failure. */
    fun requireSuccess(): T = when (this) {
        is Success -> value
        is Failure -> throw IllegalStateException(error.formattedMessage, error.cause)
    }

    fun failureOrNull(): CloudXError? = (this as? Failure)?.error
}

fun <T> T.toSuccess(): CXResult<T> = CXResult.Success(this)

@JvmName("valueToSuccess")
fun <T> toSuccess(value: T): CXResult<T> = CXResult.Success(value)
