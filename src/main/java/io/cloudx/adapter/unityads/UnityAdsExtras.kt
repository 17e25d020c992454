/*
 * Reads the Unity Ads keys from server extras and maps a UnityAdsError to a CloudX error.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle

import com.unity3d.ads.UnityAdsError

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode

internal fun getUnityAdsGameId(serverExtras: Bundle): String? = serverExtras.getString("game_id")

internal fun getUnityAdsPlacementId(serverExtras: Bundle): String? = serverExtras.getString("placement_id")

/**
 * Three Unity codes get matching CloudX codes, and any other code becomes ADAPTER_INTERNAL_ERROR.
 * The fully qualified call reaches the SDK's function rather than this one of the same name.
 */
internal fun toCloudXError(error: UnityAdsError): CloudXError = io.cloudx.sdk.toCloudXError(
    code = when (error.code) {
        UnityAdsError.Code.NOT_INITIALIZED -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED
        UnityAdsError.Code.INVALID_ARGUMENT -> CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS
        UnityAdsError.Code.SHOW_ERROR -> CloudXErrorCode.ADAPTER_DISPLAY_FAILED
        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    },
    message = "[Unity Ads] ${error.message}",
)
