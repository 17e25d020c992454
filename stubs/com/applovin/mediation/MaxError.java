// Stand-in for AppLovin MAX's load error (an ad service, not rebuilt): a code and a message.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
