package io.cloudx.sdk.adapter

import android.content.Context

/**
 * Privacy signals handed to the adapters. The manual values are the ones the publisher set; the
 * others are the resolved values (manual first, else the IAB strings). Null means unknown.
 */
data class CloudXAdapterPrivacySettings(
    val hasUserConsent: Boolean? = null,
    val isDoNotSell: Boolean? = null,
    val manualHasUserConsent: Boolean? = null,
    val manualIsDoNotSell: Boolean? = null,
)

interface CloudXAdapterPrivacyHandler {
    fun updatePrivacySettings(context: Context, settings: CloudXAdapterPrivacySettings)
}
