/*
 * The rewarded counterpart: the adapter interface, its listener with an extra reward event, and
 * the factory that builds adapters.
 */
package io.cloudx.sdk.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXReward

interface CloudXRewardedAdapter {
    fun load()
    fun show(activity: Activity)
    fun isAdReady(): Boolean
    fun destroy()
}

interface CloudXRewardedAdapterListener {
    fun onLoad()
    fun onError(error: CloudXError)
    fun onShow()
    fun onImpression()
    fun onClick()
    /**
     * Carries a CloudXReward, which is a label and an amount.
     */
    fun onUserRewarded(reward: CloudXReward)
    fun onHide()
}

interface CloudXRewardedAdapterFactory {
    /**
     * Receives the ad unit id, the adm string, the network's server extras, the reward and the
     * listener the new adapter reports to.
     */
    fun create(
        context: Context,
        adUnitId: String,
        adm: String,
        serverExtras: Bundle,
        reward: CloudXReward,
        listener: CloudXRewardedAdapterListener,
    ): CloudXRewardedAdapter
}
