package io.cloudx.sdk.internal.renderer

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView

/** The SDK's web views: destroy also takes the view out of its parent. */
open class BaseWebView(context: Context) : WebView(context) {

    override fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
        super.destroy()
    }
}
