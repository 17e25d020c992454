/*
 * Tests GAIDReader.getGAID under Robolectric. read starts a lookup and waits on a latch for up to
 * five seconds until the callback reports the id, the limit flag and the thread it ran on. One
 * test checks that a normal lookup reports from a thread other than the main looper's. The other
 * checks that a context whose preferences throw still gets a callback, with a null id and a false
 * flag.
 */
package com.pridatra.gaid.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GAIDReaderTest {
    private String gaid;
    private Boolean limit;
    private Thread thread;

    private void read(Context context) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        GAIDReader.getGAID(context, (id, limited) -> {
            gaid = id;
            limit = limited;
            thread = Thread.currentThread();
            done.countDown();
        });
        // If the callback never arrives, the test fails after five seconds instead of hanging. The
        // latch also makes the callback's field writes visible to this thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void reportsTheAdvertisingIdFromABackgroundThread() throws Exception {
        // The activity is set up first, and UnityPlayer.currentActivity is then used as the
        // context.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        read(UnityPlayer.currentActivity);
        assertNotNull(gaid);
        assertEquals(Boolean.FALSE, limit);
        assertNotSame(Looper.getMainLooper().getThread(), thread);
    }

    @Test
    public void reportsNullAndFalseWhenTheClientFails() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // getSharedPreferences throws partway through the read; the callback must still fire,
        // reporting null and false.
        read(new ContextWrapper(UnityPlayer.currentActivity) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                throw new IllegalStateException("storage locked");
            }
        });
        assertNull(gaid);
        assertFalse(limit);
    }
}
