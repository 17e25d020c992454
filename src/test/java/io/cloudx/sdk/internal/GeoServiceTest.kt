package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.geo.GeoApi
import io.cloudx.sdk.internal.geo.GeoInfo
import io.cloudx.sdk.internal.geo.GeoService
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GeoServiceTest {
    @get:Rule
    val server = MockWebServer()

    private val context get() = RuntimeEnvironment.getApplication()
    private val api get() = GeoApi(context, server.url("/geo").toString())

    @Test
    fun headRequestGivesMappedRawAndHashedHeaders() = runBlocking {
        server.enqueue(
            MockResponse()
                .addHeader("x-amzn-remapped-x-forwarded-for", " 203.0.113.7 ")
                .addHeader("cloudfront-viewer-country", "DE")
        )
        val geo = GeoService(mapOf("cloudfront-viewer-country" to "country"), api).fetchAndProcessGeo()

        assertEquals("HEAD", server.takeRequest().method)
        assertEquals(mapOf("country" to "DE"), geo.headers)
        assertEquals("DE", geo.rawHeaders["cloudfront-viewer-country"])
        // SHA-256 of the trimmed value.
        assertEquals("fec52565aa0cf18f57d7cf5b3ac728503b8992d2d6f7d46da1d1201090902b02", geo.geoIp)

        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(GeoInfo.EMPTY, GeoService(emptyMap(), api).fetchAndProcessGeo())
    }

    @Test
    fun eachHeadOutcomeMapsToItsErrorCode() = runBlocking {
        val cases = listOf(
            MockResponse().setResponseCode(204) to CloudXErrorCode.INTERNAL_ERROR,
            MockResponse().setResponseCode(429) to CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS,
            MockResponse().setResponseCode(404) to CloudXErrorCode.NETWORK_CLIENT_ERROR,
            MockResponse().setResponseCode(503) to CloudXErrorCode.NETWORK_SERVER_ERROR,
            MockResponse().setResponseCode(302) to CloudXErrorCode.NETWORK_ERROR,
            MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) to CloudXErrorCode.NETWORK_ERROR,
        )
        val client = OkHttpClient.Builder().retryOnConnectionFailure(false).build()
        for ((response, code) in cases) {
            server.enqueue(response)
            val result = GeoApi(context, server.url("/geo").toString(), client).fetchGeoHeaders()
            assertEquals(response.status, code, result.failureOrNull()?.code)
        }
    }
}
