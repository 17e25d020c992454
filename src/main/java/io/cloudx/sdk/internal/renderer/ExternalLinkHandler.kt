/*
 * Hands a URL to the system as an ACTION_VIEW intent and reports whether an app took it.
 */
package io.cloudx.sdk.internal.renderer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import io.cloudx.sdk.internal.CXLogger

/** Opens a click-through link in the app that handles it (the browser). */
class ExternalLinkHandler(private val context: Context) {
    private val logger = CXLogger.forComponent("ExternalLinkHandler")

    /**
     * NEW_TASK lets a non-activity context start the activity. The result is false only when no
     * app handles the URL; other exceptions reach the caller.
     */
    operator fun invoke(url: String): Boolean = try {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        true
    } catch (e: ActivityNotFoundException) {
        logger.w("No app opens $url", e)
        false
    }
}
