package io.cloudx.adapter.mintegral

import android.content.Context

import com.mbridge.msdk.mbbid.out.BidManager

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.toCloudXError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stateless singleton; every call queries BidManager afresh, with nothing cached between calls.
 */
internal object BidRequestExtrasProvider {

    private val logger = CXLogger.forComponent("MintegralBidRequestExtrasProvider")

    /**
     * Fetches Mintegral bid token for inclusion in bid requests.
     *
     * This function retrieves the Mintegral buyer UID using BidManager,
     * which serves as the bid token for the ad auction.
     *
     * @param context Android context for accessing Mintegral SDK
     * @return CXResult containing bid token map (key: "bid_token") or error
     */
    suspend fun provideExtras(
        context: Context
    ): CXResult<Map<String, String>> = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO so the BidManager call stays off the caller's thread.
        try {
            // Passes the application context rather than the caller's, so an Activity is never
            // handed to the SDK.
            val buyerUid = BidManager.getBuyerUid(context.applicationContext)
            // An empty UID counts as missing: the result is a Failure, never a map with a blank
            // token.
            if (buyerUid.isNullOrEmpty()) {
                logger.w("Mintegral bid token is null or empty")
                CXResult.Failure(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                        "Mintegral bid token is null or empty"
                    )
                )
            } else {
                logger.d("Bid token collected successfully")
                CXResult.Success(mapOf("bid_token" to buyerUid))
            }
        } catch (e: Exception) {
            logger.e("Failed to get Mintegral buyer UID", e)
            CXResult.Failure(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                    "Failed to get Mintegral buyer UID",
                    e
                )
            )
        }
    }
}
