package io.cloudx.sdk.adapter

import android.view.View
import io.cloudx.sdk.CloudXError

/** A banner or MREC adapter: it loads into the container it is given. */
interface CloudXAdViewAdapter {
    fun load()
    fun destroy()
}

/** The SDK's ad view, into which an adapter adds the network's view. */
interface CloudXAdViewAdapterContainer {
    fun onAdd(view: View)
    fun onRemove(view: View)
}

interface CloudXAdViewAdapterListener {
    fun onLoad()
    fun onError(error: CloudXError)
    fun onShow()
    fun onImpression()
    fun onClick()
    fun onHide()
}

/** Width and height of an ad view in dp. */
data class CloudXAdViewSize(val w: Int, val h: Int) {
    companion object {
        val Standard = CloudXAdViewSize(320, 50)
        val MREC = CloudXAdViewSize(300, 250)
    }
}
