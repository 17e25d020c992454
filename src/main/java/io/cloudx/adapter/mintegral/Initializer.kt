/*
 * Starts the Mintegral SDK for the adapter and shares the outcome through the initialized flag.
 * initialize reads the app id and key from the server extras. It then hands them to the SDK and
 * suspends until the init listener answers. The flag is set on success and cleared on failure, and
 * isMintegralSdkInitialized reads it.
 */
package io.cloudx.adapter.mintegral

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.initialization.AdapterInitializer
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.toFailure

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Initializes the Mintegral SDK once, like the other networks' initializers: success at once when
 * already initialized, a failure without the app id or key, else the SDK's answer.
 */
internal object Initializer : AdapterInitializer {
    private val logger = CXLogger.forComponent("MintegralInitializer")
    /**
     * Checked first by initialize and read by isMintegralSdkInitialized. It is true only after
     * onInitSuccess has run and before any later onInitFail.
     */
    val initialized = AtomicBoolean(false)

    override suspend fun initialize(context: Context, serverExtras: Bundle, testMode: Boolean): CXResult<Unit> {
        if (initialized.get()) {
            logger.d("Mintegral SDK already initialized")
            return Unit.toSuccess()
        }
        val appId = getMintegralAppId(serverExtras)
        val appKey = getMintegralAppKey(serverExtras)
        // isNullOrEmpty treats a missing key and an empty string alike, and either one fails
        // before the SDK is called.
        if (appId.isNullOrEmpty() || appKey.isNullOrEmpty()) {
            logger.e("Mintegral app ID or app key is null or empty")
            return CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toFailure("Mintegral app ID or app key is null or empty")
        }
        logger.d("Initializing Mintegral SDK with app id: $appId")
        // Suspends until one of the listener callbacks resumes it. Cancelling the caller ends the
        // wait but does not stop the SDK's init, so a callback can still arrive later.
        return suspendCancellableCoroutine { continuation ->
            MBridgeSDKFactory.getMBridgeSDK().init(appId, appKey, context.applicationContext, object : SDKInitStatusListener {
                override fun onInitSuccess() {
                    logger.d("Mintegral SDK initialized successfully")
                    initialized.set(true)
                    // The isActive check skips resuming a cancelled caller. The flag is still set,
                    // so a later initialize returns success at once.
                    if (continuation.isActive) continuation.resume(Unit.toSuccess())
                }

                override fun onInitFail(errorMessage: String?) {
                    logger.e("Mintegral SDK failed to initialize: $errorMessage")
                    initialized.set(false)
                    if (continuation.isActive) {
                        continuation.resume(CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toFailure(errorMessage))
                    }
                }
            })
        }
    }
}

/**
 * False until the SDK reports success, and false again after a reported failure.
 */
internal fun isMintegralSdkInitialized(): Boolean = Initializer.initialized.get()
