/*
 * Covers what the user sees when a notification fires: an overlay popup over a locked screen, the
 * full-screen NotificationActivity card, the broadcast a tap produces and the permission guide.
 * Before an alarm is delivered, tests set lock state and overlay permission through shadows. They
 * then read the windows added through WindowManager, the ACTION_CLICK_NOTIFICATION broadcasts and
 * the next started activity, which confirms that UnityPlayerActivity opens. setUp loads the
 * regular CONFIG with notifications enabled.
 */
package com.pridatra.notification;

import static com.pridatra.notification.NotifTestSupport.CONFIG;
import static com.pridatra.notification.NotifTestSupport.alarm;
import static com.pridatra.notification.NotifTestSupport.ctx;
import static com.pridatra.notification.NotifTestSupport.idle;
import static com.pridatra.notification.NotifTestSupport.logged;
import static com.pridatra.notification.NotifTestSupport.posted;
import static com.pridatra.notification.NotifTestSupport.special;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.pridatra.notification.guide.GuideActivity;
import com.pridatra.notification.utils.Utils;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Overlay popup, full-screen activity, click handling and the guide (jobs 4, 5, 6, 11). */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest {
    private final UnityNotification notification = UnityNotification.getInstance();

    @Before
    public void setUp() {
        notification.initNotification(ctx(), "2026-12-01", 0, true, "English");
        notification.setNotificationConfig(ctx(), CONFIG);
    }

    private static List<View> overlays() {
        WindowManager wm = (WindowManager) ctx().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Only tap broadcasts are kept; the list holds every such broadcast sent so far in the test.
     */
    private static List<Intent> clicks() {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(ctx()).getBroadcastIntents()) {
            if ("com.pridatra.unity.notification.ACTION_CLICK_NOTIFICATION".equals(i.getAction())) out.add(i);
        }
        return out;
    }

    private static void lockScreen(boolean locked) {
        shadowOf((KeyguardManager) ctx().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(locked);
    }

    private static void assertGameOpened() {
        // getNextStartedActivity removes the intent it returns, so each call checks a new launch.
        Intent started = shadowOf(ctx()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void overlayPopupShowsOnLockedScreenAndOpensTheGameOnTap() {
        ShadowSettings.setCanDrawOverlays(true);
        lockScreen(true);
        // In Spanish the popup button reads "Jugar Ahora".
        notification.updateLanguage(ctx(), "Spanish");
        alarm(2, 1);

        // With the screen locked and overlay permission granted, the notification is posted
        // without a fullScreenIntent and the overlay popup is shown in its place.
        assertNull(posted().get(0).fullScreenIntent);
        View popup = overlays().get(0);
        assertEquals("Noon full", ((TextView) popup.findViewById(R.id.tv_notification_message)).getText().toString());
        assertEquals("Jugar Ahora", ((TextView) popup.findViewById(R.id.tv_btn_text)).getText().toString());
        assertTrue(logged("User_Popup_Show_Suc", "period=noon"));
        // A tap removes the popup window and sends one tap broadcast flagged as full-screen; after
        // the idle that broadcast is handled and the game activity starts.
        popup.performClick();
        assertTrue(overlays().isEmpty());
        assertEquals(1, clicks().size());
        assertTrue(clicks().get(0).getBooleanExtra("EXTRA_ALARM_FULLSCREEN", false));
        idle();
        assertGameOpened();

        alarm(2, 1);
        // Closing with iv_close removes the popup without sending another tap broadcast, so the
        // count stays 1.
        overlays().get(0).findViewById(R.id.iv_close).performClick();
        assertTrue(overlays().isEmpty());
        assertEquals(1, clicks().size());
    }

    @Test
    public void overlayPopupFailsWithItsReason() {
        // An unknown language name falls back to English.
        notification.updateLanguage(ctx(), "Klingon");
        assertEquals("English", Utils.getLanguage(ctx()).name());
        ShadowSettings.setCanDrawOverlays(true);
        lockScreen(false);
        // Each failure reason is tested with the other condition met: first an unlocked screen
        // with permission granted, then no permission on a locked screen.
        alarm(1, 1);
        assertTrue(logged("User_Popup_Show_Fail", "reason=screen not locked", "from=alarm"));
        ShadowSettings.setCanDrawOverlays(false);
        lockScreen(true);
        alarm(1, 1);
        assertTrue(logged("User_Popup_Show_Fail", "reason=no overlay permission"));
        assertTrue(overlays().isEmpty());
    }

    private static Activity fullScreen(int alarmId) {
        Intent intent = new Intent(ctx(), NotificationActivity.class).putExtra("EXTRA_ALARM_ID", alarmId);
        // setup() takes the activity through create, start and resume; the idle then runs whatever
        // it posted to the main looper.
        Activity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static int art(Activity activity, int id) {
        // Returns the drawable resource id the ImageView's image was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fullScreenActivityShowsTheMessageAndBroadcastsTheTap() {
        Activity activity = fullScreen(1);
        assertEquals("Morning full", ((TextView) activity.findViewById(R.id.tv_notification_message)).getText().toString());
        // The regular config shows img_card5 on bg2 with the English playnow_en button.
        assertEquals(R.drawable.img_card5, art(activity, R.id.iv_notify_icon));
        assertEquals(R.drawable.bg2, art(activity, R.id.iv_background));
        assertEquals(R.drawable.playnow_en, art(activity, R.id.iv_btn_icon));
        assertTrue(logged(FirebaseEvent.EVENT_FULLSCREEN_PUSH_SHOW, "period=morning"));

        activity.findViewById(R.id.fl_content).performClick();
        assertTrue(clicks().get(0).getBooleanExtra("EXTRA_ALARM_FULLSCREEN", false));
        // The tap is logged with msg_id=12, the full-screen entry linked to alarm 1, and the
        // activity finishes.
        assertTrue(logged(FirebaseEvent.EVENT_FULLSCREEN_PUSH_CLICK, "alarm_id=1", "msg_id=12"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenActivityClosesOrFinishesWithoutAMessage() {
        // Unknown alarm 5 has no full-screen entry, so the activity finishes at once. Alarm 2 has
        // one, so it stays open until it is closed, and closing sends no tap broadcast.
        assertTrue(fullScreen(5).isFinishing());
        Activity activity = fullScreen(2);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(clicks().isEmpty());
    }

    @Test
    public void specialConfigShowsItsArtFullScreen() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 40);
        // An effect date 40 days ahead is not yet in force, so the regular text and art are shown;
        // with today's date the special text appears on img_card8 and bg4.
        notification.setSpecialNotificationConfig(ctx(), special(new SimpleDateFormat("yyyyMMdd", Locale.US).format(later.getTime())));
        Activity before = fullScreen(1);
        assertEquals("Morning full", ((TextView) before.findViewById(R.id.tv_notification_message)).getText().toString());
        assertEquals(R.drawable.img_card5, art(before, R.id.iv_notify_icon));

        notification.setSpecialNotificationConfig(ctx(), special(Utils.getTodayDateShort()));
        Activity activity = fullScreen(1);
        assertEquals("Special full", ((TextView) activity.findViewById(R.id.tv_notification_message)).getText().toString());
        assertEquals(R.drawable.img_card8, art(activity, R.id.iv_notify_icon));
        assertEquals(R.drawable.bg4, art(activity, R.id.iv_background));
    }

    @Test
    public void tappedNotificationLaunchBecomesOneClickBroadcastThatOpensTheGame() {
        alarm(1, 1);
        Notification n = posted().get(0);
        // The notification's contentIntent is what the launcher would start; feeding it to
        // UnityPlayerActivity and calling logAppLaunch twice yields exactly one tap broadcast for
        // alarm 1.
        Intent launch = shadowOf(n.contentIntent).getSavedIntent();
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
        notification.logAppLaunch(game);
        notification.logAppLaunch(game);
        assertEquals(1, clicks().size());
        assertEquals(1, clicks().get(0).getIntExtra("EXTRA_ALARM_ID", -1));
        idle();
        assertGameOpened();
    }

    @Test
    public void guideShowsItsTitleAnimatesAndClosesOnTap() {
        // guide_type 2 shows the overlay-permission title; without the extra the activity shows
        // the notification-permission title.
        Intent intent = new Intent(ctx(), GuideActivity.class).putExtra("guide_type", 2);
        Activity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        TextView title = guide.findViewById(R.id.tv_allow_title);
        assertEquals(guide.getString(R.string.text_allow_pop_title), title.getText().toString());
        Activity first = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(first.getString(R.string.text_allow_title), ((TextView) first.findViewById(R.id.tv_allow_title)).getText().toString());

        // Advancing the clock 700 ms lets the switch animation set a background tint on fl_switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(ViewCompat.getBackgroundTintList(guide.findViewById(R.id.fl_switch)) != null);
        guide.findViewById(R.id.fl_guide).performClick();
        assertTrue(guide.isFinishing());
    }
}
