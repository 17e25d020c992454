package io.cloudx.sdk.internal

import io.cloudx.sdk.internal.telemetry.CrashTelemetryTracker
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryApi
import io.cloudx.sdk.internal.telemetry.RemoteLogTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import io.cloudx.sdk.internal.tracker.crash.CrashReportingService
import io.cloudx.sdk.internal.tracker.crash.CrashTracker
import io.cloudx.sdk.internal.tracker.crash.SdkCrashHandler
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashReportingServiceTest {
    @get:Rule
    val server = MockWebServer()

    private val originalHandler = Thread.getDefaultUncaughtExceptionHandler()
    private val context = RuntimeEnvironment.getApplication()
    private val api = RemoteLogTelemetryApi(OkHttpClient())
    private val remoteLog = RemoteLogTelemetryTracker(
        TelemetrySdkContext("1.0.0", "com.example.game", "15", "Pixel"), server.url("/telemetry").toString(), api,
    )

    private fun service() = CrashReportingService(
        CrashTracker(context, server.url("/crash").toString(), api),
        CrashTelemetryTracker(context, remoteLog),
    )

    private fun crash(message: String, vararg classes: String) = RuntimeException(message).apply {
        stackTrace = classes.map { StackTraceElement(it, "run", "File.kt", 1) }.toTypedArray()
    }

    @After
    fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(originalHandler)

    @Test
    fun adNetworkCrashIsCachedThenSentOnTheNextStart() {
        val passedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn += e }
        service().registerSdkCrashHandler()
        service().registerSdkCrashHandler()
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        assertTrue(handler is SdkCrashHandler)

        val networkCrash = crash("network", "com.example.game.Main", "com.vungle.ads.internal.Loader")
        val appCrash = crash("app", "com.example.game.Main")
        handler.uncaughtException(Thread.currentThread(), networkCrash)
        handler.uncaughtException(Thread.currentThread(), appCrash)
        // The previous handler runs once per crash: installed once, not wrapped twice.
        assertEquals(listOf<Throwable>(networkCrash, appCrash), passedOn)

        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        val nextStart = service()
        nextStart.sendPendingCrash()
        val sent = JSONObject(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())
        assertEquals("network", sent.getString("errorMessage"))
        assertTrue(sent.getString("stackTrace").contains("com.vungle.ads.internal.Loader"))

        runBlocking { remoteLog.flush() }
        val log = JSONObject(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())
            .getJSONArray("logs").getJSONObject(0)
        assertEquals("CRASH" to "network", log.getString("level") to log.getString("message"))

        nextStart.sendPendingCrash()
        runBlocking { remoteLog.flush() }
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
    }
}
