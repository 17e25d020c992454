// Stand-in for the ironSource ad-quality SDK's config loader type "ao" (an ad service's SDK, not
// rebuilt): only its nested callback interface, which ConfigCallback implements.
package com.ironsource.adqualitysdk.sdk.i;

final class ao {
    private ao() {
    }

    interface a_2 {
        void ﻛ();

        void ｋ();
    }
}
