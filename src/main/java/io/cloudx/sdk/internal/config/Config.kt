package io.cloudx.sdk.internal.config

import android.os.Bundle

/** Parts of the SDK configuration the server sends. */
internal class Config {

    /** A bidding network; [initData] is what its adapter initializes with. */
    data class Bidder(val initData: Bundle)
}
