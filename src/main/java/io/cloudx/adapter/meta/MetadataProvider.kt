package io.cloudx.adapter.meta

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

/** The versions in the mediation service identifier, "CLOUDX_<adapter>:<Audience Network SDK>". */
internal object MetadataProvider : CloudXAdapterMetadataProvider {
    override val adapterVersion = getMediationServiceIdentifier().substringAfter('_').substringBefore(':')
    override val networkSdkVersion = getMediationServiceIdentifier().substringAfter(':')
}
