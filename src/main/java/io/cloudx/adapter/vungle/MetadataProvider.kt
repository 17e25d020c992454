/*
 * Reports the adapter version and the Vungle SDK's version, which is read from the SDK on each
 * access.
 */
package io.cloudx.adapter.vungle

import com.vungle.ads.VungleAds

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

internal object MetadataProvider : CloudXAdapterMetadataProvider {
    override val adapterVersion = "3.0.0"
    override val networkSdkVersion: String get() = VungleAds.getSdkVersion()
}
