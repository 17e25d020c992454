// Stand-in for the Audience Network SDK (an ad service, not rebuilt): the load config that
// every ad's buildLoadAdConfig() builds, holding the listener and the bid.
package com.facebook.ads;

import android.util.Log;

public final class AdLoadConfig<L extends AdListener> {
    final L listener;
    final String bid;

    private AdLoadConfig(L listener, String bid) {
        this.listener = listener;
        this.bid = bid;
    }

    boolean hasBid(String placementId) {
        if (AdSettings.debugBuild) {
            Log.d("AudienceNetwork", "load " + placementId + " bid=" + bid);
        }
        return bid != null && !bid.isEmpty();
    }

    static AdError noBid() {
        return new AdError(1, "No bid in the load config");
    }

    public static final class Builder<L extends AdListener> {
        private L listener;
        private String bid;

        public Builder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public Builder<L> withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public AdLoadConfig<L> build() {
            return new AdLoadConfig<>(listener, bid);
        }
    }
}
