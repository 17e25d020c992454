/*
 * Works out GDPR consent as true, false or null (unknown). It tries the GPP EU TCF section first,
 * then the standalone TC string only when gdprApplies is true. It also reads a US Privacy string
 * as a Do Not Sell flag.
 */
package io.cloudx.sdk.internal.privacy

internal fun resolveIabGdprConsent(
    tcfProvider: TCFProvider,
    gppProvider: GPPProvider
): Boolean? {
    val gppSid = gppProvider.gppSid()
    if (gppSid != null && gppSid.contains(GppTarget.EU_TCF.sectionId)) {
        val tcfConsent = gppProvider.decodeGpp(GppTarget.EU_TCF)
        // If decoding returns null, the standalone TC string is tried next.
        if (tcfConsent != null) return !tcfConsent.requiresPiiRemoval()
    }

    val gdprApplies = tcfProvider.gdprApplies()
    if (gdprApplies == true) {
        val tcString = tcfProvider.tcString()
        if (!tcString.isNullOrBlank()) {
            val decoded = gppProvider.decodeTcString(tcString)
            if (decoded != null) return !decoded.requiresPiiRemoval()
        }
    }

    return null
}

internal fun resolveIabUsPrivacyDoNotSell(usPrivacyProvider: USPrivacyProvider): Boolean? {
    // The third character is the sale opt-out flag, so "1YYN" gives true; shorter strings or any
    // other character give null.
    usPrivacyProvider.usPrivacyString()?.takeIf { it.length >= 3 }?.let { value ->
        return when (value[2]) {
            'Y', 'y' -> true
            'N', 'n' -> false
            else -> null
        }
    }

    return null
}
