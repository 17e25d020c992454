/*
 * The object the SDK calls to initialize the InMobi adapter. It passes the server extras, test
 * flag and context on to initializeSdk, and keeps a logger and the partner name.
 */
package io.cloudx.adapter.inmobi

import android.content.Context
import android.os.Bundle

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.initialization.AdapterInitializer

internal object Initializer : AdapterInitializer {
    val logger = CXLogger.forComponent("InMobiInitializer")

    /** The partner name ("tp") from the last initialization's server extras. */
    var partnerName: String? = null

    override suspend fun initialize(context: Context, serverExtras: Bundle, testMode: Boolean) =
        initializeSdk(serverExtras, testMode, context)
}
