package io.cloudx.sdk.adapter

/** The version of the network SDK that an adapter factory creates ads with. */
interface CloudXAdapterMetaData {
    val sdkVersion: String
}

fun CloudXAdapterMetaData(sdkVersion: String): CloudXAdapterMetaData =
    object : CloudXAdapterMetaData {
        override val sdkVersion: String = sdkVersion
    }

/**
 * Implemented by the `MetadataProvider` object of each adapter package, which
 * AdapterMetadataResolver finds by name.
 */
interface CloudXAdapterMetadataProvider {
    val adapterVersion: String
    val networkSdkVersion: String
}
