package io.cloudx.adapter.meta

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.initialization.AdapterInitializer
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.toFailure

/**
 * Test initializer, found by name like an adapter's (the Meta adapter has none of its own): its
 * init data say how it ends.
 */
internal object Initializer : AdapterInitializer {
    val calls = mutableListOf<Pair<String?, Boolean>>()

    override suspend fun initialize(context: Context, serverExtras: Bundle, testMode: Boolean): CXResult<Unit> {
        val outcome = serverExtras.getString("outcome")
        calls += outcome to testMode
        return when (outcome) {
            "fail" -> CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toFailure("no app id")
            "throw" -> throw IllegalStateException("sdk crashed")
            else -> Unit.toSuccess()
        }
    }
}
