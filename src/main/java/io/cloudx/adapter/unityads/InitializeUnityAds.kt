/*
 * Initializes the Unity Ads SDK once and suspends until its callback reports the outcome. It
 * returns success at once when Initializer.initialized is already set. It fails without calling
 * the SDK when the server extras lack a game ID. Otherwise it builds a configuration with the
 * test-mode flag and mediation info, then waits on InitializationResultListener.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle

import com.unity3d.ads.InitializationConfiguration
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.UnityAds

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.toFailure

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun initializeUnityAds(serverExtras: Bundle, testMode: Boolean): CXResult<Unit> {
    if (Initializer.initialized.get()) {
        Initializer.logger.d("Unity Ads SDK already initialized")
        return Unit.toSuccess()
    }

    val gameId = getUnityAdsGameId(serverExtras)
    if (gameId.isNullOrEmpty()) {
        Initializer.logger.e("Unity Ads game ID is null or empty")
        return toFailure(
            code = CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS,
            message = "Unity Ads game ID is null or empty"
        )
    }

    Initializer.logger.d("Initializing Unity Ads SDK with game id: $gameId")
    val mediationInfo = MediationInfo("cloudx", "3.0.0", "3.0.0")
    val configuration = InitializationConfiguration.Builder(gameId)
        .withTestMode(testMode)
        .withMediationInfo(mediationInfo)
        .build()
    // Only the listener resumes the continuation. Cancelling the caller ends the wait, but nothing
    // here tells the SDK to stop initializing.
    return suspendCancellableCoroutine { continuation ->
        UnityAds.initialize(configuration, InitializationResultListener(continuation))
    }
}
