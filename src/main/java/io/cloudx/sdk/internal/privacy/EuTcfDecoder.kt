/*
 * Turns a base64url TC string into a string of bits and reads fixed bit positions to build a
 * GppConsent with the Purpose 1 and 2 flags and a vendor-consent flag for the configured vendor
 * ID. decode converts the string once, reads both purposes, then passes the same bits to
 * parseVendorConsent. That method checks the length and MaxVendorId, then uses the EncodingType
 * bit to choose bit-field or range parsing. An exception in decode outside vendor parsing yields
 * null. Short input or a vendor-parsing failure yields false, so a truncated string can still
 * return a consent object with its purpose values.
 */
package io.cloudx.sdk.internal.privacy

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ScopedLogger

/**
 * Minimal decoder for the EU TCF consent string.
 *
 * Extracts Purpose 1 (Store/access info on device), Purpose 2 (Basic ad selection),
 * and vendor consent for a specific [vendorId].
 */
class EuTcfDecoder(private val vendorId: Int) {

    private val logger = CXLogger.forComponent("EuTcfDecoder")

    fun decode(tcString: String): GppConsent? {
        return try {
            // Every later read indexes into this one bit string by absolute bit position.
            val bits = BitStringUtils.base64UrlToBits(tcString)
            logger.d("Decoded TCF bit string length: ${bits.length} bits")

            val purpose1 = BitStringUtils.readBit(bits, PURPOSE_CONSENT_OFFSET)
            // Purpose 2 is the bit right after Purpose 1, so the two flags come from bits 152 and
            // 153.
            val purpose2 = BitStringUtils.readBit(bits, PURPOSE_CONSENT_OFFSET + 1)

            // Vendor parsing returns false instead of throwing on its own errors, so it never
            // turns the whole result into null.
            val vendorConsent = parseVendorConsent(bits)

            GppConsent(
                purpose1 = purpose1,
                purpose2 = purpose2,
                vendorConsent = vendorConsent
            )
        } catch (e: Exception) {
            logger.e("TC string decode failed", e)
            null
        }
    }

    private fun parseVendorConsent(bits: String): Boolean {
        try {
            // A string shorter than the section start cannot hold the vendor section, so the
            // vendor consent reads as false.
            if (bits.length < VENDOR_CONSENT_OFFSET) {
                logger.e("TCF string too short (${bits.length} bits), missing vendor consent section")
                return false
            }

            val maxVendorId = BitStringUtils.readInt(bits, MAX_VENDOR_ID_OFFSET, MAX_VENDOR_ID_LENGTH)
            // A vendor above the highest listed ID cannot appear in either encoding, so the lookup
            // stops early.
            if (vendorId > maxVendorId) {
                logger.d("Vendor $vendorId is beyond MaxVendorId ($maxVendorId), no consent")
                return false
            }

            // A set bit means a list of ID entries follows; a clear bit means one consent bit per
            // vendor.
            val isRangeEncoding = BitStringUtils.readBit(bits, ENCODING_TYPE_OFFSET)
            return if (isRangeEncoding) {
                parseVendorConsentRange(bits)
            } else {
                parseVendorConsentBitField(bits)
            }
        } catch (e: Exception) {
            logger.e("Failed to parse vendor consent", e)
            return false
        }
    }

    private fun parseVendorConsentBitField(bits: String): Boolean {
        // Vendor IDs start at 1, so vendor 1 maps to bit 230 and vendor 5 to bit 234.
        val bitIndex = VENDOR_CONSENT_OFFSET + (vendorId - 1)
        if (bitIndex >= bits.length) {
            logger.e("BitField too short for vendor $vendorId")
            return false
        }
        return BitStringUtils.readBit(bits, bitIndex)
    }

    private fun parseVendorConsentRange(bits: String): Boolean {
        var offset = VENDOR_CONSENT_OFFSET

        // The 12-bit NumEntries count comes first. Each length check tests where the next read
        // would end, so truncated input returns false instead of reading past the end.
        if (offset + 12 > bits.length) {
            logger.e("Range encoding too short, missing NumEntries")
            return false
        }

        val numEntries = BitStringUtils.readInt(bits, offset, 12)
        offset += 12

        // Entries are read in order, and offset advances by each entry's size: 17 bits for a
        // single ID and 33 for a start/end pair. The first entry that covers the vendor returns
        // true.
        repeat(numEntries) {
            if (offset + 1 > bits.length) {
                logger.e("Range encoding too short at entry $it")
                return false
            }
            val isRange = BitStringUtils.readBit(bits, offset)
            offset += 1

            if (!isRange) {
                if (offset + 16 > bits.length) {
                    logger.e("Range encoding too short for single vendor ID")
                    return false
                }
                val singleVendorId = BitStringUtils.readInt(bits, offset, 16)
                offset += 16

                if (singleVendorId == vendorId) {
                    return true
                }
            } else {
                if (offset + 32 > bits.length) {
                    logger.e("Range encoding too short for vendor range")
                    return false
                }
                val startVendorId = BitStringUtils.readInt(bits, offset, 16)
                offset += 16
                val endVendorId = BitStringUtils.readInt(bits, offset, 16)
                offset += 16

                // Both ends are inclusive, so a range of 10 to 20 covers vendors 10 and 20.
                if (vendorId in startVendorId..endVendorId) {
                    return true
                }
            }
        }

        return false
    }

    companion object {
        // Bit offset where Purpose 1 consent starts in the TC String.
        private const val PURPOSE_CONSENT_OFFSET = 152
        // Bit offset where Vendor Consent section starts (after MaxVendorId and EncodingType fields).
        private const val VENDOR_CONSENT_OFFSET = 230
        // Bit offset where MaxVendorId field starts.
        private const val MAX_VENDOR_ID_OFFSET = 213
        // Bit length of MaxVendorId field.
        private const val MAX_VENDOR_ID_LENGTH = 16
        // Bit offset where EncodingType field starts.
        private const val ENCODING_TYPE_OFFSET = 229
    }
}
