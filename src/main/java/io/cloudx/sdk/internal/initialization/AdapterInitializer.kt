package io.cloudx.sdk.internal.initialization

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.util.CXResult

/**
 * Brings up one network's SDK. Each adapter package has an `Initializer` object implementing it,
 * which [AdapterFactoryResolver] finds by name.
 */
interface AdapterInitializer {
    suspend fun initialize(context: Context, serverExtras: Bundle, testMode: Boolean): CXResult<Unit>
}

/** What was found for the configured networks. */
internal class AdapterFactories(
    val initializers: Map<AdNetwork, AdapterInitializer>,
)

internal data class AdapterMetadata(
    val adNetwork: AdNetwork,
    val adapterVersion: String,
    val networkSdkVersion: String,
)
