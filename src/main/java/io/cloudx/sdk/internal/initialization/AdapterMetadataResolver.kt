/*
 * Finds which adapters are on the classpath by building a class name from each network's package
 * prefix plus "MetadataProvider" and loading it by reflection. A class counts only if it is a
 * Kotlin object that implements CloudXAdapterMetadataProvider. Its versions are then copied into
 * an AdapterMetadata entry.
 */
package io.cloudx.sdk.internal.initialization

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.toAdapterPackagePrefix

/**
 * Discovers adapter metadata by reflecting to every possible adapter metadata provider object.
 * The naming convention for these classes is:
 * `{AdapterPackagePrefix}MetadataProvider`.
 */
internal class AdapterMetadataResolver {
    private val logger = CXLogger.forComponent("AdapterMetadataResolver")

    fun resolve(): List<AdapterMetadata> {
        // A network is left out when it has no prefix, its class is missing, the class is not an
        // object, or the object is not a provider. The output keeps the order of
        // AdNetwork.entries.
        return AdNetwork.entries.mapNotNull { adNetwork ->
            val adapterClassPrefix = adNetwork.toAdapterPackagePrefix()
            val metadata = adapterClassPrefix?.let { prefix ->
                loadAdapterObject(
                    className = "${prefix}MetadataProvider",
                )
            } as? CloudXAdapterMetadataProvider
            metadata?.let {
                logger.d(
                    "Discovered adapter metadata: " +
                        "network=${adNetwork.networkName}, " +
                        "adapterVersion=${it.adapterVersion}, " +
                        "networkSdkVersion=${it.networkSdkVersion}",
                )
                AdapterMetadata(
                    adNetwork = adNetwork,
                    adapterVersion = it.adapterVersion,
                    networkSdkVersion = it.networkSdkVersion,
                )
            }
        }
    }

    private fun loadAdapterObject(className: String): Any? = try {
        // objectInstance is null for a class that is not an object, so a plain class with a
        // matching name is skipped as well.
        Class.forName(className).kotlin.objectInstance
    } catch (e: Exception) {
        logger.d("Adapter metadata provider not found: $className")
        null
    }
}
