package io.cloudx.sdk

/**
 * The reward a rewarded ad grants: [amount] of [label].
 */
data class CloudXReward(
    val label: String,
    val amount: Int,
)
