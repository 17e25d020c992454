/*
 * Contract between the SDK and a network's interstitial adapter: the calls the SDK makes and the
 * events the adapter reports back.
 */
package io.cloudx.sdk.adapter

import android.app.Activity
import io.cloudx.sdk.CloudXError

interface CloudXInterstitialAdapter {
    fun load()
    fun show(activity: Activity)
    fun isAdReady(): Boolean
    fun destroy()
}

interface CloudXInterstitialAdapterListener {
    fun onLoad()
    fun onError(error: CloudXError)
    fun onShow()
    fun onImpression()
    fun onClick()
    fun onHide()
}
