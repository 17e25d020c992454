/*
 * Supplies what the adapter tests share: server extras built as a Bundle, shown activities, and
 * ways to drive the main looper. That includes a loop that runs a suspending call to completion
 * while idling the looper. Events acts as every adapter listener and as the ad-view container at
 * once. It logs each callback as a short string so tests can compare the exact sequence an adapter
 * produced, and it parents added views when given a parent.
 */
package io.cloudx.adapter

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdViewAdapterContainer
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener

import java.time.Duration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

val REWARD = CloudXReward("coins", 5)

/**
 * Values may be null, so a test can pass an extra that is present but null.
 */
fun extras(vararg pairs: Pair<String, String?>) = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }

/**
 * setup() takes the activity through create, start and resume, so it can host a show call.
 */
fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/**
 * With the default zero duration, only tasks already due run. A longer duration advances the
 * looper clock, which is how tests reach video ends and expiry.
 */
fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

/** Runs a suspending call from the main thread, letting the main looper and other threads work. */
fun <T> await(block: suspend () -> T): T {
    // Unconfined starts the block on the calling thread, and resumptions that land on the main
    // looper are run by the idling loop below.
    val result = CoroutineScope(Dispatchers.Unconfined).async { block() }
    // This is a ten-second wall-clock cap; after it, runBlocking waits for the result without
    // idling the looper.
    val deadline = System.currentTimeMillis() + 10_000
    while (!result.isCompleted && System.currentTimeMillis() < deadline) {
        idle()
        // A short sleep gives background threads time to post their results between idles.
        Thread.sleep(1)
    }
    // Returns the block's value or rethrows its failure.
    return runBlocking { result.await() }
}

/** Records what an adapter reports, in order; as a container it holds the ad views in [parent]. */
class Events(val parent: ViewGroup? = null) :
    CloudXAdViewAdapterListener, CloudXInterstitialAdapterListener, CloudXRewardedAdapterListener,
    CloudXAdViewAdapterContainer {
    val log = mutableListOf<String>()
    val errors = mutableListOf<CloudXError>()

    override fun onLoad() { log += "load" }
    /**
     * Errors go into the log as a code and into errors as objects, so tests can also check
     * messages.
     */
    override fun onError(error: CloudXError) { log += "error:${error.code}"; errors += error }
    override fun onShow() { log += "show" }
    override fun onImpression() { log += "impression" }
    override fun onClick() { log += "click" }
    override fun onUserRewarded(reward: CloudXReward) { log += "reward:${reward.amount} ${reward.label}" }
    override fun onHide() { log += "hide" }
    /**
     * Without a parent, add and remove are only logged.
     */
    override fun onAdd(view: View) { log += "add"; parent?.addView(view) }
    override fun onRemove(view: View) { log += "remove"; parent?.removeView(view) }

    /**
     * Returns the log so far and empties it, so a test can check one phase at a time.
     */
    fun take(): List<String> = log.toList().also { log.clear() }

    companion object {
        /** Events whose container is attached to a shown activity's window. */
        fun attached(): Events = Events(FrameLayout(activity()).also { it.context.let { c -> (c as Activity).setContentView(it) } })
    }
}
