/*
 * Wraps static HTML ad markup as a rewarded ad. It builds a StaticFullscreenAd from the markup and
 * forwards that ad's callbacks to the rewarded listener, and it turns completion into a reward. A
 * successful load stores the load time in loadedAtCurrentTime. That time is cleared on load error,
 * show error, hide, destroy and after every show call. show and isAdReady check the stored time
 * against a one-hour TTL, so a fresh load is needed before each show.
 */
package io.cloudx.sdk.internal.renderer

import android.app.Activity
import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.common.service.TimeProviderService
import io.cloudx.sdk.toCloudXError
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class StaticBidRewarded(
    context: Context,
    adm: String,
    private val reward: CloudXReward,
    private val listener: CloudXRewardedAdapterListener,
    private val timeProviderService: TimeProviderService = TimeProviderService(),
) : CloudXRewardedAdapter {

    /**
     * Null means there is no usable loaded ad. Otherwise it holds the time of the last successful
     * load, which isLoadedAdExpired subtracts from the current time as milliseconds.
     */
    private var loadedAtCurrentTime: Long? = null

    private val staticFullscreenAd: FullscreenAd<FullscreenAd.Listener> =
        StaticFullscreenAd(
            context,
            adm,
            object : FullscreenAd.Listener {
                override fun onLoad() {
                    loadedAtCurrentTime = timeProviderService.currentTime()
                    listener.onLoad()
                }

                override fun onLoadError() {
                    loadedAtCurrentTime = null
                    listener.onError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError())
                }

                override fun onShow() {
                    listener.onShow()
                }

                override fun onShowError() {
                    loadedAtCurrentTime = null
                    listener.onError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError())
                }

                override fun onImpression() {
                    listener.onImpression()
                }

                // Completion of the fullscreen ad is what grants the reward passed in at
                // construction.
                override fun onComplete() {
                    listener.onUserRewarded(reward)
                }

                override fun onClick() {
                    listener.onClick()
                }

                override fun onHide() {
                    loadedAtCurrentTime = null
                    listener.onHide()
                }
            }
        )

    override fun load() {
        staticFullscreenAd.load()
    }

    override fun show(activity: Activity) {
        (loadedAtCurrentTime.let {
            if (it == null) CloudXErrorCode.ADAPTER_AD_NOT_READY
            else if (isLoadedAdExpired(it)) CloudXErrorCode.ADAPTER_AD_EXPIRED
            else null
        })
            .let {
                if (it == null) staticFullscreenAd.show()
                else listener.onError(it.toCloudXError())
            }
        // reset load state in any case (expired ad or ad not ready should also reset load state)
        loadedAtCurrentTime = null
    }

    override fun isAdReady(): Boolean {
        return loadedAtCurrentTime?.let {
            // Checking readiness has a side effect: an expired load is discarded, so a later show
            // reports not-ready rather than expired.
            if (isLoadedAdExpired(it)) {
                loadedAtCurrentTime = null
                false
            } else {
                true
            }
        } ?: false
    }


    override fun destroy() {
        loadedAtCurrentTime = null
        staticFullscreenAd.destroy()
    }

    private fun isLoadedAdExpired(loadedAt: Long): Boolean {
        // Loaded at 1,000 ms and checked at 3,601,000 ms gives exactly one hour, which already
        // counts as expired because the comparison is >=.
        return (timeProviderService.currentTime() - loadedAt).toDuration(DurationUnit.MILLISECONDS) >= FULLSCREEN_AD_TTL
    }

    private companion object {

        val FULLSCREEN_AD_TTL = (1).toDuration(DurationUnit.HOURS)
    }
}
