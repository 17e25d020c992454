/*
 * Caches Mintegral bid handlers in two maps, one for interstitial and one for rewarded, and builds
 * a handler the first time its ad unit is asked for.
 */
package io.cloudx.adapter.mintegral

import android.content.Context

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler

/**
 * Keeps one Mintegral handler per ad unit, so every load for a unit reuses its handler.
 */
internal object MintegralHandlerCache {
    /**
     * Keyed by ad unit id alone, so a later call with another placement id for the same unit gets
     * the handler built with the first one.
     */
    private val interstitialHandlers = HashMap<String, MBBidNewInterstitialHandler>()
    private val rewardedHandlers = HashMap<String, MBBidRewardVideoHandler>()

    fun getOrCreateInterstitialHandler(context: Context, placementId: String, adUnitId: String) =
        interstitialHandlers.getOrPut(adUnitId) {
            // The handler holds the application context rather than the caller's context.
            MBBidNewInterstitialHandler(context.applicationContext, placementId, adUnitId)
        }

    fun getOrCreateRewardedHandler(context: Context, placementId: String, adUnitId: String) =
        rewardedHandlers.getOrPut(adUnitId) {
            MBBidRewardVideoHandler(context.applicationContext, placementId, adUnitId)
        }
}
