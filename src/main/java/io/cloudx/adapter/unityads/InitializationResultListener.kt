/*
 * Turns Unity Ads' initialization callback into a CXResult for the coroutine suspended in
 * initializeUnityAds. It also records the outcome in the shared Initializer.initialized flag,
 * which initializeUnityAds reads to skip repeat initialization. The flag is written before the
 * continuation resumes, so a woken caller already sees the updated value.
 */
package io.cloudx.adapter.unityads

import com.unity3d.ads.InitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.toFailure

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class InitializationResultListener(
    private val continuation: CancellableContinuation<CXResult<Unit>>,
) : InitializationListener {

    override fun onInitializationComplete(error: UnityAdsError?) {
        if (error == null) {
            Initializer.logger.d("Unity Ads SDK v${UnityAds.getVersion()} initialized successfully")
            Initializer.initialized.set(true)
            // A repeated callback cannot resume the continuation again; that case is only logged.
            try { continuation.resume(Unit.toSuccess()) } catch (e: CancellationException) { throw e } catch (e: Exception) {
                Initializer.logger.w("Continuation resumed more than once", e)
            }
        } else {
            val failureMessage = error.message
            Initializer.logger.e("Unity Ads SDK failed to initialize: $failureMessage")
            // Resetting the flag to false on failure makes the next initializeUnityAds call try
            // again instead of returning early.
            Initializer.initialized.set(false)
            // A repeated callback cannot resume the continuation again; that case is only logged.
            try { continuation.resume(
                toFailure(
                    code = CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR,
                    message = failureMessage
                )
            ) } catch (e: CancellationException) { throw e } catch (e: Exception) {
                Initializer.logger.w("Continuation resumed more than once", e)
            }
        }
    }
}
