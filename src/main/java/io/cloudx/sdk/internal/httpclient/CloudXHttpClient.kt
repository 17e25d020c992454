package io.cloudx.sdk.internal.httpclient

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

/** The SDK's one OkHttpClient, with its response cache in the app's cache directory. */
object CloudXHttpClient {

    private const val CACHE_SIZE_BYTES = 10L * 1024 * 1024

    @Volatile
    private var client: OkHttpClient? = null

    fun instance(context: Context): OkHttpClient =
        client ?: synchronized(this) {
            client ?: OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .cache(Cache(File(context.applicationContext.cacheDir, "cloudx_http"), CACHE_SIZE_BYTES))
                .build()
                .also { client = it }
        }
}
