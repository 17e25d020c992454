/*
 * Bridges the InMobi SDK's initialization callback into a suspended coroutine. It resumes with
 * success when no error is reported, or with an adapter initialization failure carrying the error
 * message otherwise.
 */
package io.cloudx.adapter.inmobi

import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toFailure
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

/**
 * Listener to know when the InMobi SDK has been initialized
 */
internal class InitListener(private val continuation: CancellableContinuation<CXResult<Unit>>) :
    SdkInitializationListener {
    override fun onInitializationComplete(error: Error?) {
        when (error) {
            null -> {
                Initializer.logger.d("InMobi SDK v${InMobiSdk.getVersion()} initialized successfully")
                // The isActive check skips a continuation that was already cancelled or completed,
                // so a late callback does not try to resume it.
                if (continuation.isActive) continuation.resume(Unit.toSuccess())
            }

            else -> {
                Initializer.logger.e("InMobi SDK failed to initialize: ${error.message}")
                if (continuation.isActive) continuation.resume(
                    CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toFailure(
                        error.message
                    )
                )
            }
        }
    }
}
