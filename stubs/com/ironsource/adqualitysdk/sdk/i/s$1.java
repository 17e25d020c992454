// Stand-in for the ironSource ad-quality SDK's type "s$1" (an ad service's SDK, not rebuilt): holds
// the owning "s" that ConfigCallback reads as this$0.
package com.ironsource.adqualitysdk.sdk.i;

final class s$1 {
    s this$0;
}
