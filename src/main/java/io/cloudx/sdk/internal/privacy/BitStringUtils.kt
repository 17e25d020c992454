package io.cloudx.sdk.internal.privacy

/** Bit strings ("0101...") as the IAB strings encode them: base64url, most significant bit first. */
object BitStringUtils {

    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    /** Six bits per character; padding is ignored and any other character is rejected. */
    fun base64UrlToBits(value: String): String = buildString(value.length * 6) {
        value.trimEnd('=').forEach { char ->
            val index = ALPHABET.indexOf(char)
            require(index >= 0) { "Not a base64url character: '$char'" }
            append(Integer.toBinaryString(index).padStart(6, '0'))
        }
    }

    /** Throws IndexOutOfBoundsException past the end. */
    fun readBit(bits: String, index: Int): Boolean = bits[index] == '1'

    fun readInt(bits: String, offset: Int, length: Int): Int =
        Integer.parseInt(bits.substring(offset, offset + length), 2)
}
