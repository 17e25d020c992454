package io.cloudx.sdk.internal.renderer

import android.webkit.WebView

private const val DEFAULT_BASE_URL = "https://localhost/"

private const val CSS_RENDERING_FIX =
    "<style>html,body{margin:0;padding:0;width:100%;height:100%;overflow:hidden;}</style>"

private val HEAD_TAG = Regex("<head[^>]*>", RegexOption.IGNORE_CASE)

/** Puts a style that removes the page margins at the start of the head, or before the markup. */
fun applyCSSRenderingFix(html: String): String {
    val head = HEAD_TAG.find(html) ?: return CSS_RENDERING_FIX + html
    val end = head.range.last + 1
    return html.substring(0, end) + CSS_RENDERING_FIX + html.substring(end)
}

/** Loads markup under an https base URL, so relative links resolve and storage works. */
fun WebView.loadDataWithDefaultBaseUrl(html: String) {
    loadDataWithBaseURL(DEFAULT_BASE_URL, html, "text/html", "UTF-8", null)
}
