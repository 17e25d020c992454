/*
 * Reads the Meta placement id and turns an Audience Network error into an adapter-internal
 * CloudXError.
 */
package io.cloudx.adapter.meta

import android.os.Bundle

import com.facebook.ads.AdError

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun getMetaPlacementId(serverExtras: Bundle): String? = serverExtras.getString("placement_id")

/**
 * Message "Timeout" with code 2 becomes "[Meta] Timeout (2)", and a null error becomes "[Meta]
 * Unknown error".
 */
internal fun AdError?.toCloudXError(): CloudXError =
    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
        "[Meta] ${this?.errorMessage ?: "Unknown error"}" + (this?.let { " (${it.errorCode})" } ?: "")
    )
