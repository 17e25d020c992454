package io.cloudx.sdk.internal.privacy

/** GPP sections the SDK reads, by their section id. */
enum class GppTarget(val sectionId: Int) {
    /** EU TCF v2: a TC string. */
    EU_TCF(2),

    /** US California (CCPA). */
    CCPA(8),
}
