/*
 * Calls GeoApi once and, on success, renames the raw headers through headerMapping and hashes a
 * forwarded-IP header. It packs the renamed map, the raw map and the hash into a GeoInfo. Any
 * failure yields GeoInfo.EMPTY, so callers never see an error.
 */
package io.cloudx.sdk.internal.geo

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.normalizeAndHash

/**
 * Fetches geo headers, maps them, and extracts hashed IP.
 */
internal class GeoService(
    private val headerMapping: Map<String, String>, // raw header → param name
    private val geoApi: GeoApi,
) {

    private val logger = CXLogger.forComponent("GeoService")

    suspend fun fetchAndProcessGeo(): GeoInfo =
        when (val result = geoApi.fetchGeoHeaders()) {
            is CXResult.Success -> processGeoHeaders(result.value)
            is CXResult.Failure -> GeoInfo.EMPTY
        }

    private fun processGeoHeaders(rawHeaders: Map<String, String>): GeoInfo {
        // Map headers according to config
        val mappedHeaders = mapGeoHeaders(rawHeaders)

        // Extract IP and normalize/hash
        val geoIpHash = extractAndHashGeoIp(rawHeaders)

        logger.i( "Mapped ${mappedHeaders.size} geo headers: $mappedHeaders")
        logger.i( "Geo IP hash: ${geoIpHash ?: "(none)"}")

        return GeoInfo(
            headers = mappedHeaders,
            rawHeaders = rawHeaders,
            geoIp = geoIpHash,
        )
    }

    private fun mapGeoHeaders(rawHeaders: Map<String, String>): Map<String, String> {
        // Keeps only mapping entries whose source header is present. For example, mapping
        // {"a"→"country"} with raw {"a"→"US","b"→"x"} gives {"country"→"US"}. Lookup is an exact
        // map-key match, and if two sources map to the same name, the later one wins.
        return headerMapping.mapNotNull { (from, to) ->
            rawHeaders[from]?.let { to to it }
        }.toMap()
    }

    private fun extractAndHashGeoIp(rawHeaders: Map<String, String>): String? {
        // Returns null when the header is absent; otherwise returns the normalized, hashed value.
        return rawHeaders["x-amzn-remapped-x-forwarded-for"]?.normalizeAndHash()
    }
}
