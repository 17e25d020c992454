package io.cloudx.sdk.internal.renderer

/** A full-screen ad that renders itself; [L] is the listener it reports to. */
interface FullscreenAd<L : FullscreenAd.Listener> {

    fun load()

    fun show()

    fun destroy()

    interface Listener {
        fun onLoad()
        fun onLoadError()
        fun onShow()
        fun onShowError()
        fun onImpression()

        /** The user saw the ad through to its close. */
        fun onComplete()
        fun onClick()
        fun onHide()
    }
}
