/*
 * Bridges Unity Ads' bid-token callback to a suspended coroutine. The token arrives in
 * onUnityAdsTokenReady, which resumes the continuation with either a one-entry map under
 * "bid_token" or an internal-error failure. Logging goes through BidRequestExtrasProvider's
 * logger.
 */
package io.cloudx.adapter.unityads

import com.unity3d.ads.IUnityAdsTokenListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.toCloudXError

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class BidTokenListener(
    private val continuation: CancellableContinuation<CXResult<Map<String, String>>>,
) : IUnityAdsTokenListener {

    override fun onUnityAdsTokenReady(token: String?) {
        if (token == null) {
            BidRequestExtrasProvider.logger.e("Bid token is null")
            // The isActive check skips resuming a continuation that is already cancelled or
            // completed, because a second resume would throw.
            if (continuation.isActive) {
                continuation.resume(
                    CXResult.Failure(
                        toCloudXError(
                            code = CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
                            message = "Unity bid token is null"
                        )
                    )
                )
            }
            return
        }

        BidRequestExtrasProvider.logger.d("Bid token collected successfully")
        if (continuation.isActive) {
            continuation.resume(CXResult.Success(mapOf("bid_token" to token)))
        }
    }
}
