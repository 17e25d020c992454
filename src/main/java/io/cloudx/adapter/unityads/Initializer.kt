package io.cloudx.adapter.unityads

import android.content.Context
import android.os.Bundle

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.initialization.AdapterInitializer

import java.util.concurrent.atomic.AtomicBoolean

internal object Initializer : AdapterInitializer {
    val logger = CXLogger.forComponent("UnityAdsInitializer")

    /** Set once Unity Ads reports a successful initialization, cleared when it reports an error. */
    val initialized = AtomicBoolean(false)

    override suspend fun initialize(context: Context, serverExtras: Bundle, testMode: Boolean) =
        initializeUnityAds(serverExtras, testMode)
}
