// Stand-in for the ironSource ad-quality SDK's type "d" (an ad service's SDK, not rebuilt): only
// the lock and the counters that ConfigCallback's string code uses; it decodes nothing itself.
package com.ironsource.adqualitysdk.sdk.i;

final class d {
    static final Object ｋ = new Object();
    static int ﾒ;
    static char ﾇ;
    static int ﻐ;

    private d() {
    }
}
