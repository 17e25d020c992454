/*
 * Starts the InMobi SDK from server extras. It always records the partner name first, then returns
 * success early if the SDK is already running, and fails when the account ID is missing or empty.
 * Otherwise it suspends until InitListener reports the result of InMobiSdk.init.
 */
package io.cloudx.adapter.inmobi

import android.content.Context
import android.os.Bundle

import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toFailure
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toSuccess

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun initializeSdk(
    serverExtras: Bundle,
    testMode: Boolean,
    context: Context,
): CXResult<Unit> {

    // Set partner name from server extras
    Initializer.partnerName = getInMobiPartnerName(serverExtras)

    if (InMobiSdk.isSDKInitialized()) {
        Initializer.logger.d("InMobi SDK already initialized")
        return Unit.toSuccess()
    }

    val accountId = getInMobiAccountId(serverExtras)
    if (accountId.isNullOrEmpty()) {
        Initializer.logger.e("InMobi account ID is null or empty")
        return CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toFailure("InMobi account ID is null or empty")
    }

    val placementIds = getInMobiPlacementIds(serverExtras)
    Initializer.logger.d("Initializing InMobi SDK with account id: $accountId")
    Initializer.logger.d("Partner name (tp): ${Initializer.partnerName ?: "nil"}")
    Initializer.logger.d("Placement IDs: ${placementIds ?: "nil"}")

    // Test mode turns on DEBUG logging; otherwise only errors are logged.
    InMobiSdk.setLogLevel(if (testMode) InMobiSdk.LogLevel.DEBUG else InMobiSdk.LogLevel.ERROR)
    // Cancelling the caller does not stop InMobi's init; the listener then finds the continuation
    // inactive and drops the result.
    return suspendCancellableCoroutine { continuation ->
        // init the SDK
        InMobiSdk.init(
            context.applicationContext,
            accountId,
            /* consentObj */null,
            InitListener(continuation)
        )
    }
}
