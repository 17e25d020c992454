package com.pridatra.unity.tools.share;

/**
 * Receives the result of {@link ShareUtils#saveImage(android.content.Context, String, ShareCallback)}
 * on the UI thread.
 */
public interface ShareCallback {
    void onSaveImageCallback(boolean isSucceed);
}
