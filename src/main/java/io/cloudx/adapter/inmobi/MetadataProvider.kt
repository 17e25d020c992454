/*
 * The adapter version is fixed; the InMobi SDK version is read again on each access.
 */
package io.cloudx.adapter.inmobi

import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

internal object MetadataProvider : CloudXAdapterMetadataProvider {
    override val adapterVersion = "3.0.0"
    override val networkSdkVersion: String get() = InMobiSdk.getVersion()
}
