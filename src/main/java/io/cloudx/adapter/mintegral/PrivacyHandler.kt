/*
 * Pushes the host's privacy settings into the Mintegral SDK. The consent flag selects one of the
 * setConsentStatus calls, and the do-not-sell flag, if present, goes to setDoNotTrackStatus. The
 * object keeps no state besides its logger, so each call stands alone and can be repeated whenever
 * settings change.
 */
package io.cloudx.adapter.mintegral

import android.content.Context

import com.mbridge.msdk.out.MBridgeSDKFactory

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacySettings
import io.cloudx.sdk.internal.CXLogger

internal object PrivacyHandler : CloudXAdapterPrivacyHandler {

    private val logger = CXLogger.forComponent("MintegralPrivacyHandler")

    /**
     * Forwards [CloudXAdapterPrivacySettings.manualHasUserConsent] to Mintegral's
     * `MBridgeSDK.setConsentStatus(Context, int)` (1 when true, 0 when false) and
     * [CloudXAdapterPrivacySettings.manualIsDoNotSell] to `setDoNotTrackStatus(Context, boolean)`
     * when provided. Without a manual consent value the `setConsentStatus(Context)` overload is used.
     */
    override fun updatePrivacySettings(
        context: Context,
        settings: CloudXAdapterPrivacySettings,
    ) {
        logger.d("updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}, manualIsDoNotSell=${settings.manualIsDoNotSell})")
        // Any exception thrown while getting the SDK or applying a setting is caught and logged,
        // so a privacy update never fails toward the caller. Calls made before the exception are
        // not undone.
        try {
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            // manualHasUserConsent=true → consent status 1
            // manualHasUserConsent=false → consent status 0
            // manualHasUserConsent=null → overload without a status
            val consent = settings.manualHasUserConsent
            when (consent) {
                null -> sdk.setConsentStatus(context)
                true -> sdk.setConsentStatus(context, 1)
                false -> sdk.setConsentStatus(context, 0)
            }
            // This runs after the consent call, so an exception from setConsentStatus skips the
            // do-not-track update.
            settings.manualIsDoNotSell?.let { sdk.setDoNotTrackStatus(context, it) }
        } catch (e: Exception) {
            logger.e("Failed to update Mintegral privacy settings", e)
        }
    }
}
