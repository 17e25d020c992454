/*
 * Reads the Mintegral keys out of a server extras bundle and wraps Mintegral error messages as
 * CloudX errors.
 */
package io.cloudx.adapter.mintegral

import android.os.Bundle

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun Bundle.getMintegralPlacementId(): String? = getString("placement_id")

internal fun Bundle.getMintegralAdUnitId(): String? = getString("ad_unit_id")

/**
 * JvmName keeps this top-level form from clashing with the extension of the same name, which
 * compiles to the same static signature.
 */
@JvmName("placementIdOf")
internal fun getMintegralPlacementId(serverExtras: Bundle): String? = serverExtras.getMintegralPlacementId()

@JvmName("adUnitIdOf")
internal fun getMintegralAdUnitId(serverExtras: Bundle): String? = serverExtras.getMintegralAdUnitId()

internal fun getMintegralAppId(serverExtras: Bundle): String? = serverExtras.getString("app_id")

internal fun getMintegralAppKey(serverExtras: Bundle): String? = serverExtras.getString("app_key")

/**
 * A null message becomes "Unknown error", so the text always follows the [Mintegral] prefix.
 */
internal fun String?.toMintegralError(): CloudXError =
    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("[Mintegral] ${this ?: "Unknown error"}")
