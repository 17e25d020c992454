/*
 * Reads the Vungle keys from server extras and turns a VungleError into a CloudX error carrying
 * its message and code.
 */
package io.cloudx.adapter.vungle

import android.os.Bundle

import com.vungle.ads.VungleError

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun getVungleAppId(serverExtras: Bundle): String? = serverExtras.getString("app_id")

internal fun Bundle.getVunglePlacementId(): String? = getString("placement_id")

/**
 * JvmName avoids a JVM signature clash with the extension above, which compiles to the same static
 * method.
 */
@JvmName("placementIdOf")
internal fun getVunglePlacementId(serverExtras: Bundle): String? = serverExtras.getVunglePlacementId()

/** Play failures are display failures; every other error is an internal one. */
internal fun VungleError.convertToCloudXError(isShowError: Boolean = false): CloudXError =
    (if (isShowError) CloudXErrorCode.ADAPTER_DISPLAY_FAILED else CloudXErrorCode.ADAPTER_INTERNAL_ERROR)
        .toCloudXError("[Vungle] $errorMessage ($code)")
