package io.cloudx.adapter.unityads

import android.content.Context

import com.unity3d.ads.UnityAds

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.CXResult

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Asks Unity Ads for a bid token; BidTokenListener turns the answer into the bid request extras.
 */
internal object BidRequestExtrasProvider {

    val logger = CXLogger.forComponent("UnityAdsBidRequestExtrasProvider")

    suspend fun provideExtras(context: Context): CXResult<Map<String, String>> =
        suspendCancellableCoroutine { continuation ->
            UnityAds.getToken(BidTokenListener(continuation))
        }
}
