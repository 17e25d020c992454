package io.cloudx.adapter.mintegral

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

/** The network SDK version is the one RewardedFactory carries. */
internal object MetadataProvider : CloudXAdapterMetadataProvider {
    override val adapterVersion = "3.0.0"
    override val networkSdkVersion: String get() = RewardedFactory.sdkVersion
}
