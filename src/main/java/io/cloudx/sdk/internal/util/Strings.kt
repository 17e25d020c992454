package io.cloudx.sdk.internal.util

import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

/** Trimmed and lower-cased, then SHA-256 as lower-case hex. */
fun String.normalizeAndHash(): String {
    val normalized = trim().lowercase(Locale.ROOT)
    val digest = MessageDigest.getInstance("SHA-256").digest(normalized.toByteArray(Charsets.UTF_8))
    // Each byte becomes two zero-padded hex digits, giving 64 characters.
    return digest.joinToString("") { "%02x".format(it) }
}

fun randomUUID(): String = UUID.randomUUID().toString()
