/*
 * Toggles Meta Audience Network test and debug-build settings together, and holds an init flag and
 * a fixed mediation identifier.
 */
package io.cloudx.adapter.meta

import com.facebook.ads.AdSettings

internal var isInitialized = false

internal fun enableMetaAudienceNetworkTestMode(enable: Boolean) {
    AdSettings.setTestMode(enable)
    AdSettings.setDebugBuild(enable)
}

internal fun getMediationServiceIdentifier(): String = "CLOUDX_3.0.0:6.20.0"
