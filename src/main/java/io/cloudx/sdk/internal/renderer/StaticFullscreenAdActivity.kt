/*
 * Hosts a StaticFullscreenAd. start keeps the ad in a process-wide map and puts only its id in the
 * intent, and onCreate looks the ad up by that id. The activity lays the ad's web view full size
 * under a close button, and onDestroy tells the ad it closed. remove drops the map entry; the ad
 * calls it on close and on destroy.
 */
package io.cloudx.sdk.internal.renderer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import java.util.concurrent.ConcurrentHashMap

/** Shows a [StaticFullscreenAd] over the app with a close button. */
class StaticFullscreenAdActivity : Activity() {

    /**
     * Null until onCreate finds the ad and again after onDestroy, so onClosed is called at most
     * once per activity.
     */
    private var ad: StaticFullscreenAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After the process was recreated the ad is gone: nothing to show.
        val ad = intent.getStringExtra(EXTRA_AD_ID)?.let { ads[it] }
        if (ad == null) {
            finish()
            return
        }
        this.ad = ad

        val content = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        // onShown takes the web view out of any parent before returning it, and it reports show
        // and impression.
        content.addView(ad.onShown(this), FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        content.addView(
            Button(this).apply {
                text = "Close"
                // finish leads to onDestroy, which closes the ad.
                setOnClickListener { finish() }
            },
            FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END)
        )
        setContentView(content)
    }

    override fun onDestroy() {
        ad?.onClosed()
        ad = null
        super.onDestroy()
    }

    internal companion object {
        private const val EXTRA_AD_ID = "io.cloudx.sdk.AD_ID"
        /**
         * Holds each started ad from start until remove, since the intent carries only the id.
         */
        private val ads = ConcurrentHashMap<String, StaticFullscreenAd>()

        fun start(context: Context, id: String, ad: StaticFullscreenAd) {
            ads[id] = ad
            val intent = Intent(context, StaticFullscreenAdActivity::class.java).putExtra(EXTRA_AD_ID, id)
            // An activity context starts this in its own task, and any other context needs
            // NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun remove(id: String) {
            ads.remove(id)
        }
    }
}
