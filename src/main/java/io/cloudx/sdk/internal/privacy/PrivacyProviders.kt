package io.cloudx.sdk.internal.privacy

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import io.cloudx.sdk.internal.CXLogger

/** The app's default preferences, where CMPs keep the IAB keys. */
@Suppress("DEPRECATION")
private fun Context.iabPreferences(): SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(applicationContext)

/** Reads a key that CMPs store either as an int or as a string. */
private fun SharedPreferences.intOrNull(key: String): Int? = when (val value = all[key]) {
    is Int -> value
    is String -> value.toIntOrNull()
    else -> null
}

class TCFProvider(private val context: Context) {

    /** IABTCF_gdprApplies: 1 true, 0 false, else null. */
    fun gdprApplies(): Boolean? = when (context.iabPreferences().intOrNull("IABTCF_gdprApplies")) {
        1 -> true
        0 -> false
        else -> null
    }

    fun tcString(): String? = context.iabPreferences().getString("IABTCF_TCString", null)
}

class USPrivacyProvider(private val context: Context) {
    fun usPrivacyString(): String? = context.iabPreferences().getString("IABUSPrivacy_String", null)
}

/**
 * Reads the GPP string. Its sections follow the header in the order of the section ids, which
 * IABGPP_GppSID lists ("2_8"), so a section is found by the position of its id there.
 */
class GPPProvider(
    private val context: Context,
    private val vendorId: Int,
) {
    private val logger = CXLogger.forComponent("GPPProvider")

    fun gppSid(): List<Int>? = context.iabPreferences().getString("IABGPP_GppSID", null)
        ?.split('_')
        ?.mapNotNull { it.trim().toIntOrNull() }
        ?.takeIf { it.isNotEmpty() }

    fun decodeGpp(target: GppTarget): GppConsent? {
        val gppString = context.iabPreferences().getString("IABGPP_HDR_GppString", null) ?: return null
        val position = gppSid()?.indexOf(target.sectionId)?.takeIf { it >= 0 } ?: return null
        val section = gppString.split('~').getOrNull(position + 1)?.takeIf { it.isNotEmpty() } ?: return null
        return when (target) {
            GppTarget.EU_TCF -> decodeTcString(section)
            GppTarget.CCPA -> decodeUsCa(section)
        }
    }

    /** Only the core segment (before the first '.') carries the consents. */
    fun decodeTcString(tcString: String): GppConsent? =
        EuTcfDecoder(vendorId).decode(tcString.substringBefore('.'))

    /**
     * US California core segment: Version(6), SaleOptOutNotice(2), SharingOptOutNotice(2),
     * SensitiveDataLimitUseNotice(2), SaleOptOut(2), SharingOptOut(2); 1 means opted out.
     */
    private fun decodeUsCa(section: String): GppConsent? = try {
        val bits = BitStringUtils.base64UrlToBits(section.substringBefore('.'))
        GppConsent(
            saleOptOut = BitStringUtils.readInt(bits, 12, 2),
            sharingOptOut = BitStringUtils.readInt(bits, 14, 2),
        )
    } catch (e: Exception) {
        logger.e("GPP US California section decode failed", e)
        null
    }
}
