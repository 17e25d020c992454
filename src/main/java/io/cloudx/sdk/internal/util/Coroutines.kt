package io.cloudx.sdk.internal.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

suspend fun <T> withIOContext(block: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.IO, block)

/**
 * Scopes of the SDK: a failing child neither cancels its siblings nor crashes the app; its
 * exception goes to a [TagExceptionHandler] named after the scope.
 */
object ThreadUtils {

    fun createMainScope(tag: String): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main + TagExceptionHandler(tag))

    fun createIOScope(tag: String): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO + TagExceptionHandler(tag))
}
