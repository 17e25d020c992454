/*
 * Brings up the Vungle SDK once and turns its callback-based start into a suspending call that
 * returns a CXResult. initialize runs on the main dispatcher and returns success at once when the
 * shared initialized flag is already set. Otherwise it rejects an app ID that is missing from the
 * server extras, or suspends until the SDK's listener reports success or error. Only those
 * callbacks write the flag, so a failed start leaves it false and the next call tries again.
 */
package io.cloudx.adapter.vungle

import android.content.Context
import android.os.Bundle

import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.initialization.AdapterInitializer
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.toFailure

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal object Initializer : AdapterInitializer {
    private val logger = CXLogger.forComponent("VungleInitializer")
    val initialized = AtomicBoolean(false)

    override suspend fun initialize(context: Context, serverExtras: Bundle, testMode: Boolean) =
        initialize(context, serverExtras)

    /**
     * Initializes the Vungle SDK
     * This should be called before loading any ads
     */
    suspend fun initialize(
        context: Context,
        serverExtras: Bundle
    ): CXResult<Unit> = withContext(Dispatchers.Main) {
        if (initialized.get()) {
            logger.d("Vungle SDK already initialized")
            return@withContext Unit.toSuccess()
        }

        val appId = getVungleAppId(serverExtras)
        // A null or empty ID fails with ADAPTER_INVALID_SERVER_EXTRAS before the SDK is touched.
        if (appId.isNullOrEmpty()) {
            logger.e("Vungle app ID is null or empty")
            return@withContext CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toFailure(
                "Vungle app ID is null or empty"
            )
        }
        logger.d("Initializing Vungle SDK with app id: $appId")

        // The caller stays suspended until one of the listener callbacks resumes it, and
        // cancelling the caller cancels this wait.
        suspendCancellableCoroutine { continuation ->
            val initListener = object : InitializationListener {
                override fun onSuccess() {
                    logger.d("Vungle SDK v${VungleAds.getSdkVersion()} initialized successfully")
                    // The flag is set before resuming, so callers that arrive later short-circuit
                    // at the check above.
                    initialized.set(true)
                    // The SDK may report success more than once; only the first result is delivered
                    try {
                        continuation.resume(Unit.toSuccess())
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        logger.w("Continuation resumed more than once", e)
                    }
                }

                override fun onError(vungleError: VungleError) {
                    // Clearing the flag lets a later initialize call attempt VungleAds.init again.
                    initialized.set(false)
                    logger.e("Vungle SDK failed to initialize: ${vungleError.errorMessage}")

                    continuation.resume(
                        CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toFailure(
                            vungleError.errorMessage
                        )
                    )
                }
            }
            // The application context is passed rather than the caller's context.
            VungleAds.init(context.applicationContext, appId, initListener)
        }
    }
}
