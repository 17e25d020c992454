/*
 * Lazily builds one shared OkHttpClient with 10-second connect and read timeouts.
 */
package io.cloudx.sdk.internal.httpclient

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** The SDK's one OkHttpClient. */
object CloudXHttpClient {

    @Volatile
    private var client: OkHttpClient? = null

    /**
     * The volatile read skips the lock once a client exists. The second null check inside
     * synchronized stops two first callers from building two clients.
     */
    fun instance(context: Context): OkHttpClient =
        client ?: synchronized(this) {
            client ?: OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
                .also { client = it }
        }
}
