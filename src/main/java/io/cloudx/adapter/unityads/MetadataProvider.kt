package io.cloudx.adapter.unityads

import com.unity3d.ads.UnityAds

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

/** The adapter version is the one the adapter hands Unity Ads in its MediationInfo. */
internal object MetadataProvider : CloudXAdapterMetadataProvider {
    override val adapterVersion = "3.0.0"
    override val networkSdkVersion: String get() = UnityAds.getVersion()
}
