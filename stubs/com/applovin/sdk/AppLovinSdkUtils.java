// Stand-in for AppLovin's SDK utilities (an ad service, not rebuilt): only the Size of an ad.
package com.applovin.sdk;

public class AppLovinSdkUtils {
    public static class Size {
        private final int mWidth;
        private final int mHeight;

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
