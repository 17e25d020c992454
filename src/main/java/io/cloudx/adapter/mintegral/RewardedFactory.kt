/*
 * Builds one Mintegral rewarded adapter per request and hands every argument straight to
 * MintegralRewardedAdapter. Its adapter metadata is delegated to a CloudXAdapterMetaData built
 * from a fixed version string.
 */
package io.cloudx.adapter.mintegral

import android.content.Context
import android.os.Bundle

import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterMetaData
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener

internal object RewardedFactory : CloudXRewardedAdapterFactory,
    CloudXAdapterMetaData by CloudXAdapterMetaData("17.0.91") {
    /**
     * The adapter constructor takes serverExtras before adm, the reverse of this method's
     * parameter order.
     */
    override fun create(
        context: Context,
        adUnitId: String,
        adm: String,
        serverExtras: Bundle,
        reward: CloudXReward,
        listener: CloudXRewardedAdapterListener
    ): CloudXRewardedAdapter = MintegralRewardedAdapter(context, adUnitId, serverExtras, adm, reward, listener)
}
