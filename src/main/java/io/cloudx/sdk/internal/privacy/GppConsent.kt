package io.cloudx.sdk.internal.privacy

/**
 * Decoded GPP consent values from any supported section (CCPA or EU TCF).
 *
 * All fields are nullable because different section types populate different subsets.
 *
 * For [io.cloudx.sdk.internal.privacy.GppTarget.CCPA]:
 * - [saleOptOut] and [sharingOptOut] are populated.
 *
 * For [io.cloudx.sdk.internal.privacy.GppTarget.EU_TCF]:
 * - [purpose1], [purpose2], and [vendorConsent] are populated.
 *
 * Use [requiresPiiRemoval] to get a unified PII consent verdict across all sections.
 */
data class GppConsent(
    /** CCPA Section Sale Opt-Out. 1 = "Do Not Sell" signal active. Null for non-CCPA sections. */
    val saleOptOut: Int? = null,
    /** CCPA Section Sharing Opt-Out. 1 = "Do Not Share" signal active. Null for non-CCPA sections. */
    val sharingOptOut: Int? = null,
    /** Purpose 1 (Store/access info on device). True = consented. Null for non-TCF sections. */
    val purpose1: Boolean? = null,
    /** Purpose 2 (Select basic ads). True = consented. Null for non-TCF sections. */
    val purpose2: Boolean? = null,
    /** Vendor consent for the configured vendor ID. True = consented. Null for non-TCF sections. */
    val vendorConsent: Boolean? = null,
) {
    /**
     * Returns true if PII (Advertising ID, IP, MAC address, etc.) must be excluded from ad requests.
     *
     * Handles both CCPA field combinations (saleOptOut / sharingOptOut) and TCF field
     * combinations (purpose1 / purpose2 / vendorConsent). If any populated field indicates
     * that PII should not be sent, returns true. If no field is populated at all, also returns true.
     */
    fun requiresPiiRemoval(): Boolean {
        // CCPA signals
        val ccpaBlocked = saleOptOut == 1 || sharingOptOut == 1

        // TCF signals — any explicitly false value blocks PII.
        val tcfBlocked = purpose1 == false || purpose2 == false || vendorConsent == false

        // TCF counts as absent only when all three TCF fields are null. A mix of true and null
        // values is allowed.
        val allNull = purpose1 == null && purpose2 == null && vendorConsent == null

        // Blocking signals are checked first, so any opt-out or refusal wins over partial data.
        return when {
            ccpaBlocked -> true
            tcfBlocked -> true
            // With no TCF data, PII is removed only when saleOptOut is also missing. A saleOptOut
            // of 0 on its own allows PII.
            allNull -> saleOptOut == null  // no consent data at all → remove PII
            else -> false
        }
    }
}
