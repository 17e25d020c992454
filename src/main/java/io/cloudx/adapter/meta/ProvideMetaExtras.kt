/*
 * Fetches a Meta bidder token and returns it under the key "bidder_token". If the SDK returns
 * null, it returns an adapter internal error instead.
 */
package io.cloudx.adapter.meta

import android.content.Context

import com.facebook.ads.BidderTokenProvider

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.internal.util.CXResult

internal suspend fun provideMetaExtras(context: Context): CXResult<Map<String, String>> =
    BidderTokenProvider.getBidderToken(context)?.let {
        CXResult.Success(mapOf("bidder_token" to it))
    } ?: run {
        CXResult.Failure(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Meta bidder token is null"))
    }
