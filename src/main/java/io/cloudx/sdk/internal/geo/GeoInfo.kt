package io.cloudx.sdk.internal.geo

/**
 * Geo headers renamed by the configured mapping, the headers as received, and the hashed client
 * IP when the reply carried one.
 */
data class GeoInfo(
    val headers: Map<String, String>,
    val rawHeaders: Map<String, String>,
    val geoIp: String?,
) {
    companion object {
        val EMPTY = GeoInfo(emptyMap(), emptyMap(), null)
    }
}
