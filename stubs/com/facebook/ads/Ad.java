// Stand-in for the Audience Network SDK (an ad service, not rebuilt): what every ad shares.
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();

    void destroy();
}
