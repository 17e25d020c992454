package io.cloudx.sdk.internal

/**
 * The ad networks the SDK mediates, one per adapter package under io.cloudx.adapter.
 */
enum class AdNetwork(val networkName: String) {
    Meta("Meta"),
    InMobi("InMobi"),
    UnityAds("UnityAds"),
    Mintegral("Mintegral"),
    Vungle("Vungle"),
}

/**
 * Package of the network's adapter, with the trailing dot, e.g. "io.cloudx.adapter.vungle.".
 * Objects found by name in it: `Initializer` (the adapter initializer) and `MetadataProvider`.
 */
fun AdNetwork.toAdapterPackagePrefix(): String? = when (this) {
    AdNetwork.Meta -> "io.cloudx.adapter.meta."
    AdNetwork.InMobi -> "io.cloudx.adapter.inmobi."
    AdNetwork.UnityAds -> "io.cloudx.adapter.unityads."
    AdNetwork.Mintegral -> "io.cloudx.adapter.mintegral."
    AdNetwork.Vungle -> "io.cloudx.adapter.vungle."
}

/** Package of the network's own SDK, used to tell its crashes apart. */
fun sdkPackagePrefix(network: AdNetwork): String? = when (network) {
    AdNetwork.Meta -> "com.facebook.ads."
    AdNetwork.InMobi -> "com.inmobi."
    AdNetwork.UnityAds -> "com.unity3d.ads."
    AdNetwork.Mintegral -> "com.mbridge.msdk."
    AdNetwork.Vungle -> "com.vungle.ads."
}
