// Shared by the ad SDK stand-ins in stubs/ (their own helper, not an outside package): the video
// that a full-screen ad plays and the plain creative that a banner shows.
package standin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

/**
 * Plays on [activity] for [lengthMs], then calls [onEnd] with true; if the activity is destroyed
 * first, calls it at once with false.
 */
fun playVideo(activity: Activity, lengthMs: Long, onEnd: (complete: Boolean) -> Unit) {
    val main = Handler(Looper.getMainLooper())
    val app = activity.application
    val callbacks = object : Application.ActivityLifecycleCallbacks {
        val completion = Runnable { end(true) }

        fun end(complete: Boolean) {
            main.removeCallbacks(completion)
            app.unregisterActivityLifecycleCallbacks(this)
            onEnd(complete)
        }

        override fun onActivityDestroyed(a: Activity) {
            if (a === activity) end(false)
        }

        override fun onActivityCreated(a: Activity, state: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
    }
    app.registerActivityLifecycleCallbacks(callbacks)
    main.postDelayed(callbacks.completion, lengthMs)
}

/** A banner's plain creative: [text] in white, centred on [color]. */
fun creative(context: Context, text: String, color: Int): TextView = TextView(context).also {
    it.text = text
    it.gravity = Gravity.CENTER
    it.setTextColor(Color.WHITE)
    it.setBackgroundColor(color)
}
