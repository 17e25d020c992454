/*
 * Tests ShareUtils' text, image, email and SMS sharing and its saving of images to MediaStore. The
 * activity comes from UnityPlayer.currentActivity after UnityPlayerActivity has been built.
 * Started intents are read through the activity's shadow, and sharing to a package works only once
 * that package is installed in the shadow package manager. Saving runs off the main thread and
 * reports through a callback or a toast, so the tests poll while idling the main looper.
 */
package com.pridatra.unity.tools.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    private static final String APP = "com.example.chat";
    private static final String MEDIA = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    /**
     * File URIs are expected under this FileProvider authority, followed by the root name and the
     * file name.
     */
    private static final String AUTHORITY = "content://com.pelsaza.home.match.puzzle.game.fileprovider";
    private Activity activity;
    /**
     * Collects the bytes written to the media rows registered in setUp.
     */
    private final ByteArrayOutputStream stored = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = UnityPlayer.currentActivity;
        // Like the device's decoder, give null for data that is not an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Stands in for the media provider's files of the first two inserted images.
        for (int id = 1; id <= 2; id++) {
            // The shadow resolver gives inserted images the ids 1 and 2 under MEDIA, so saving
            // writes into stored instead of a real file.
            shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MEDIA + "/" + id), stored);
        }
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Writes a 4x4 PNG into the files dir and returns its path, giving the save and share code
     * real image data.
     */
    private String png(String name) throws Exception {
        File f = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void shareToAppOpensChooserOrSendsToInstalledApp() {
        // An empty package name opens a chooser whose EXTRA_INTENT carries the text.
        assertTrue(ShareUtils.shareToApp(activity, "", "hello"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", inner.getStringExtra(Intent.EXTRA_TEXT));

        install(APP);
        assertTrue(ShareUtils.shareToApp(activity, APP, "hi"));
        Intent sent = started();
        assertEquals(APP, sent.getPackage());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingToAMissingAppReturnsFalseAndStartsNothing() throws Exception {
        // For a package that is not installed both share methods return false and start nothing.
        assertFalse(ShareUtils.shareToApp(activity, APP, "hi"));
        assertFalse(ShareUtils.shareImageToApp(activity, APP, "hi", png("a.png")));
        assertNull(started());
    }

    // FileProvider caches its roots per authority for the process, so one test covers both branches.
    @Test
    public void shareImageToAppSendsAFileProviderUriOrGoesThroughFacebooksDialog() throws Exception {
        install(APP);
        assertTrue(ShareUtils.shareImageToApp(activity, APP, "pic", png("a.png")));
        Intent sent = started();
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file in the files dir maps to the "files" root and one in the cache dir to "cache".
        // The URI is also placed in ClipData, and the intent grants read permission on it.
        assertEquals(AUTHORITY + "/files/a.png", uri.toString());
        assertEquals(APP, sent.getPackage());
        assertEquals("pic", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(uri, sent.getClipData().getItemAt(0).getUri());

        install("com.facebook.katana");
        File cached = new File(activity.getCacheDir(), "b.png");
        // The second image is moved into the cache dir so the cache root mapping is covered too.
        assertTrue(new File(png("b.png")).renameTo(cached));
        assertTrue(ShareUtils.shareImageToApp(activity, "com.facebook.katana", "cap", cached.getPath()));
        sent = started();
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("cap", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(AUTHORITY + "/cache/b.png", sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareToEmailAndSmsStartTheirIntentsWithTheText() {
        ShareUtils.shareToEmail(activity, "mail");
        Intent email = started();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("mail", email.getStringExtra(Intent.EXTRA_TEXT));
        ShareUtils.shareToSMS(activity, "sms");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // SMS goes to "smsto:" with the text in the sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("sms", sms.getStringExtra("sms_body"));
    }

    private Boolean awaitSave(String path) throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        ShareUtils.saveImage(activity, path, result::set);
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so the
        // callback can run; if it never does, the result is null.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void saveImagePutsTheImageIntoMediaStoreAndReports() throws Exception {
        String path = png("c.png");
        assertEquals(Boolean.TRUE, awaitSave(path));
        assertTrue(stored.size() > 0);
        assertEquals(MEDIA, shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri().toString());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The media-scan broadcast targets the first inserted row, MEDIA/1.
        assertEquals(MEDIA + "/1", scan.getDataString());

        // The overload without a callback reports through a toast instead, which reads "Succeed"
        // on success.
        ShareUtils.saveImage(activity, path);
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Succeed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageOfANonImageReportsFalse() throws Exception {
        File text = new File(activity.getFilesDir(), "note.txt");
        try (FileWriter w = new FileWriter(text)) {
            w.write("not an image");
        }
        // setAllowInvalidImageData(false) makes the text file decode to null, so the save reports
        // FALSE.
        assertEquals(Boolean.FALSE, awaitSave(text.getPath()));
    }
}
