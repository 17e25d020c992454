/*
 * Sends text or images to other apps through ACTION_SEND intents, either to one named package or
 * through a system chooser, and saves image files into the device media store on a worker thread.
 * Text and image sharing first check that a named package is installed, then start the intent
 * through safedkStartActivity, which logs every call. An empty package name falls back to a
 * chooser titled "Share". Images are exposed through a FileProvider URI with read permission
 * granted, and the Facebook app package is routed to the Facebook share dialog instead. Saving
 * decodes and inserts off the main thread and reports the result back on the UI thread.
 */
package com.pridatra.unity.tools.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.concurrent.Executors;

public class ShareUtils {
    // facebook
    public static void shareToImageFacebook() {
    }

    /**
     * Returns false when a named app is not installed or the launch throws, and true once the
     * intent has been handed to startActivity. With a null or "" packageName the intent goes to a
     * chooser instead of a fixed target.
     */
    public static boolean shareToApp(Context context, String packageName, String shareDetail) {
        //选择分享类型
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(packageName)) {
            //检查App是否存在
            if (!checkAppIsInstalled(context, packageName))
                return false;
            intent.setPackage(packageName);
        }

        intent.setType("text/plain");
        //添加分享内容
        intent.putExtra(Intent.EXTRA_TEXT, shareDetail);
        try {
            if (!TextUtils.isEmpty(packageName)) {
                safedkStartActivity(context, intent);
            } else {
                safedkStartActivity(context, Intent.createChooser(intent, "Share"));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean shareImageToApp(Context context, String packageName, String shareDetail, String path) {
        //选择分享类型
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The grant flag lets the receiving app read the FileProvider URI without holding its own
        // storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(packageName)) {
            //检查App是否存在
            if (!checkAppIsInstalled(context, packageName))
                return false;
            intent.setPackage(packageName);
        }
        intent.setType("image/*");
        File f = new File(path);
        // The authority is the app id plus ".fileprovider", so an app id a.b gives
        // a.b.fileprovider, which must match the provider declared in the manifest. getUriForFile
        // throws when the file lies outside the provider's configured paths, and this call sits
        // outside the try, so that exception reaches the caller.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
        // For the Facebook app package the caption and URI go to the share dialog, and the intent
        // built above is not started.
        if ("com.facebook.katana".equals(packageName)) {
            return shareImageToFacebook(context, shareDetail, uri);
        } else {
            //添加分享内容
            intent.putExtra(Intent.EXTRA_TEXT, shareDetail);
            //添加所要共享的URI内容
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The URI is placed in ClipData as well as EXTRA_STREAM, because the read-permission
            // flag applies to URIs carried in the intent's data and ClipData.
            intent.setClipData(ClipData.newRawUri("", uri));
            try {
                if (!TextUtils.isEmpty(packageName)) {
                    safedkStartActivity(context, intent);
                } else {
                    safedkStartActivity(context, Intent.createChooser(intent, "Share"));
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Shows the dialog only when context is an Activity. The result is true either way, so callers
     * cannot tell whether a dialog appeared.
     */
    public static boolean shareImageToFacebook(Context context, String caption, Uri uri) {
        SharePhoto photo = new SharePhoto.Builder()
                .setCaption(caption)
                .setImageUrl(uri)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        if (context instanceof Activity) {
            ShareDialog shareDialog = new ShareDialog((Activity) context);
            shareDialog.show(content);
        }
        return true;
    }

    /**
     * No package or chooser is set, so the system resolves any text/plain receiver. Unlike
     * shareToApp, an exception from startActivity reaches the caller.
     */
    public static void shareToEmail(Context context, String shareDetail) {
        //选择分享类型
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        //添加分享内容
        intent.putExtra(Intent.EXTRA_TEXT, shareDetail);
        //启动分享发送的属性界面
        safedkStartActivity(context, intent);
    }

    public static void shareToSMS(Context context, String shareDetail) {
        // The smsto: scheme with ACTION_SENDTO limits handlers to messaging apps. The text travels
        // in the sms_body extra, and no recipient is filled in.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        //添加分享内容
        intent.putExtra("sms_body", shareDetail);
        //启动分享发送的属性界面
        safedkStartActivity(context, intent);
    }

    /**
     * 保存图片
     */
    public static void saveImage(Context context, String path) {
        // Milliseconds since the epoch serve as the image title, so two saves in the same
        // millisecond share a title.
        final String title = System.currentTimeMillis() + "";
        // Nothing happens for a non-Activity context, because the result toast is posted through
        // Activity.runOnUiThread.
        if (context instanceof Activity) {
            Executors.newCachedThreadPool().execute(() -> {
                boolean isSucceed = false;
                try {
                    // Any exception from decoding, inserting into MediaStore or sending the
                    // broadcast leaves isSucceed false, and the toast shows "Failed".
                    final Bitmap bitmap = BitmapFactory.decodeFile(path);
                    final String imageURL = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, "");
                    // The scan broadcast asks the media scanner to index the new entry so gallery
                    // apps list it.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(imageURL)));
                    isSucceed = true;
                } catch (Exception e) {
                    isSucceed = false;
                    e.printStackTrace();
                }
                final boolean finalIsSucceed = isSucceed;
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, finalIsSucceed ? "Succeed" : "Failed", Toast.LENGTH_SHORT).show());
            });
        }
    }

    /**
     * Does the same work as the two-argument overload, but hands the outcome to callback on the UI
     * thread instead of showing a toast. A null callback is allowed and only skips the report.
     */
    public static void saveImage(Context context, String path, ShareCallback callback) {
        final String title = System.currentTimeMillis() + "";
        if (context instanceof Activity) {
            Executors.newCachedThreadPool().execute(() -> {
                boolean isSucceed = false;
                try {
                    final Bitmap bitmap = BitmapFactory.decodeFile(path);
                    final String imageURL = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, "");
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(imageURL)));
                    isSucceed = true;
                } catch (Exception e) {
                    isSucceed = false;
                    e.printStackTrace();
                }
                final boolean finalIsSucceed = isSucceed;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSaveImageCallback(finalIsSucceed);
                        }
                    }
                });
            });
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which maps to false, so
     * true means the package manager knows the name.
     */
    private static boolean checkAppIsInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
