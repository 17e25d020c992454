// Stand-in for the Mintegral SDK's bidding (com.mbridge.msdk.mbbid.out; an ad service, not
// rebuilt): the buyer id is a random id made once per process.
package com.mbridge.msdk.mbbid.out

import android.content.Context

import java.util.UUID

object BidManager {
    private val buyerUid = UUID.randomUUID().toString()

    @JvmStatic
    fun getBuyerUid(context: Context): String = buyerUid
}
