/*
 * Passes the host's consent and do-not-sell flags to Unity Ads through the static UnityAds setters
 * and skips any flag that is null. Failures are caught and logged, never thrown.
 */
package io.cloudx.adapter.unityads

import android.content.Context

import com.unity3d.ads.UnityAds

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacySettings
import io.cloudx.sdk.internal.CXLogger

internal object PrivacyHandler : CloudXAdapterPrivacyHandler {

    private val logger = CXLogger.forComponent("UnityAdsPrivacyHandler")

    /**
     * Forwards [CloudXAdapterPrivacySettings.hasUserConsent] to Unity Ads via
     * [UnityAds.setUserConsent] and [CloudXAdapterPrivacySettings.isDoNotSell] via
     * [UnityAds.setUserOptOut] when non-null.
     */
    override fun updatePrivacySettings(
        context: Context,
        settings: CloudXAdapterPrivacySettings,
    ) {
        logger.d("updatePrivacySettings(hasUserConsent=${settings.hasUserConsent}, isDoNotSell=${settings.isDoNotSell})")
        try {
            settings.hasUserConsent?.let { UnityAds.setUserConsent(it) }
            // This runs after the consent call, so an exception from setUserConsent skips the
            // opt-out update.
            settings.isDoNotSell?.let { UnityAds.setUserOptOut(it) }
        } catch (e: Exception) {
            logger.e("Failed to update Unity Ads privacy settings", e)
        }
    }
}
