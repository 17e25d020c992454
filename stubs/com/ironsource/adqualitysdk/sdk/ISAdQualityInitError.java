// Stand-in for the ironSource ad-quality SDK's init error codes (an ad service's SDK, not rebuilt):
// the two codes that ConfigCallback reports.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityInitError {
    CONFIG_LOAD_TIMEOUT,
    NO_NETWORK_CONNECTION
}
