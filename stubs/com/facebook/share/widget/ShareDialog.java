// Stand-in for the Facebook share SDK's ShareDialog (a social sign-in service, not rebuilt): when
// the Facebook app is installed, show() hands the first photo and its caption to that app's share
// intent with a read grant; otherwise it logs and does nothing.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {
    private static final String TAG = "ShareDialog";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(SharePhotoContent content) {
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Facebook app is not installed; nothing shared");
            return;
        }
        if (content.getPhotos().isEmpty()) {
            Log.w(TAG, "No photo to share");
            return;
        }
        SharePhoto photo = content.getPhotos().get(0);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, photo.getImageUrl());
        intent.putExtra(Intent.EXTRA_TEXT, photo.getCaption());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
