/*
 * Resolving never fails as a whole: each network either yields an initializer or is dropped
 * quietly. The result is a network-to-initializer map that later initialization reads.
 */
package io.cloudx.sdk.internal.initialization

import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.toAdapterPackagePrefix
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess

/**
 * Finds each network's initializer: the Kotlin object `{AdapterPackagePrefix}Initializer`
 * implementing [AdapterInitializer]. Networks whose adapter is not in the app are left out.
 */
internal class AdapterFactoryResolver {
    private val logger = CXLogger.forComponent("AdapterFactoryResolver")

    fun resolveAdapterFactories(networks: Set<AdNetwork>): CXResult<AdapterFactories> {
        val initializers = networks.mapNotNull { network ->
            val className = network.toAdapterPackagePrefix()?.let { "${it}Initializer" }
            // A class that is not a Kotlin object has a null objectInstance, and as? drops any
            // object not implementing AdapterInitializer. Both cases leave the network out.
            val initializer = className?.let { loadObject(it) } as? AdapterInitializer
            initializer?.let { network to it }
        }.toMap()
        logger.d("Resolved adapter initializers: ${initializers.keys}")
        // Always a success, even with an empty map when no adapter is in the app.
        return AdapterFactories(initializers).toSuccess()
    }

    /**
     * ClassNotFoundException and any other Exception count as not found. An Error is not caught
     * here.
     */
    private fun loadObject(className: String): Any? = try {
        Class.forName(className).kotlin.objectInstance
    } catch (e: Exception) {
        logger.d("Adapter initializer not found: $className")
        null
    }
}
