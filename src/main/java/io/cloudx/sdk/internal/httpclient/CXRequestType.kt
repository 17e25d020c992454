package io.cloudx.sdk.internal.httpclient

/** Tags a request with what it is for; executeWithRetry names it in its log lines. */
enum class CXRequestType {
    GEO,
}
