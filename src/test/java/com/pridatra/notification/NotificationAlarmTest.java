/*
 * Exercises how the daily notifications are scheduled and delivered. setUp initialises the
 * singleton with a skip time of 0, notifications enabled and English, then loads CONFIG. Each test
 * then delivers an alarm in one of three ways (firing an armed AlarmManager alarm, sending the
 * receiver broadcast through alarm(), or calling MessageService directly) and checks the posted
 * notification, the analytics log lines and the cached state. Skip, special-config and enable
 * switches are set through the public API before the delivery they are meant to affect.
 */
package com.pridatra.notification;

import static com.pridatra.notification.NotifTestSupport.CONFIG;
import static com.pridatra.notification.NotifTestSupport.alarm;
import static com.pridatra.notification.NotifTestSupport.ctx;
import static com.pridatra.notification.NotifTestSupport.idle;
import static com.pridatra.notification.NotifTestSupport.logged;
import static com.pridatra.notification.NotifTestSupport.posted;
import static com.pridatra.notification.NotifTestSupport.special;
import static com.pridatra.notification.NotifTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pridatra.notification.fcm.MessageService;
import com.pridatra.notification.utils.AESEncrypt;
import com.pridatra.notification.utils.NotificationUtils;
import com.pridatra.notification.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Scheduling, alarm delivery, FCM pushes, the special config and skipping (jobs 2, 3, 7, 8, 9). */
@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmTest {
    private final UnityNotification notification = UnityNotification.getInstance();
    private final UnityNotificationCache cache = UnityNotificationCache.getInstance();

    @Before
    public void setUp() {
        notification.initNotification(ctx(), "2026-12-01", 0, true, "English");
        notification.setNotificationConfig(ctx(), CONFIG);
    }

    /**
     * Each armed alarm carries a PendingIntent whose saved intent holds EXTRA_ALARM_ID, which is
     * how the tests tell the entries apart.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void startNotificationArmsOneAlarmPerEntryAtItsNextTime() {
        notification.startNotification(ctx());
        List<ScheduledAlarm> armed = alarms();
        assertEquals(2, armed.size());
        long now = System.currentTimeMillis();
        List<Integer> ids = new ArrayList<>();
        for (ScheduledAlarm a : armed) {
            Intent sent = shadowOf(a.operation).getSavedIntent();
            int id = sent.getIntExtra("EXTRA_ALARM_ID", -1);
            ids.add(id);
            // Request codes are assigned from 8193 upward: alarm 1 gets 8193 and alarm 2 gets
            // 8194.
            assertEquals(id == 1 ? 8193 : 8194, shadowOf(a.operation).getRequestCode());
            // The trigger is the next occurrence of the entry's hour:minute, so it lies in (now,
            // now + one day]; at 10:00, for instance, the 9:00 entry is armed for tomorrow.
            assertTrue(a.triggerAtTime > now && a.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.triggerAtTime);
            assertEquals(id == 1 ? 9 : 12, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(id == 1 ? 0 : 30, at.get(Calendar.MINUTE));
        }
        assertTrue(ids.contains(1) && ids.contains(2));
    }

    @Test
    public void requestCodesStayWithTheirAlarmIds() {
        notification.startNotification(ctx());
        // Asking for an id not in the config (7) hands out the next free code, 8195. After a
        // second startNotification, id 1 still has 8193 and id 7 still has 8195, so each id keeps
        // the code it was first given.
        assertEquals(8194, cache.getNotificationRequestCode(ctx(), 2));
        assertEquals(8195, cache.getNotificationRequestCode(ctx(), 7));
        notification.startNotification(ctx());
        assertEquals(8193, cache.getNotificationRequestCode(ctx(), 1));
        assertEquals(8195, cache.getNotificationRequestCode(ctx(), 7));
    }

    @Test
    public void nextPushTimeIsTomorrowOnceTodaysHasPassed() {
        Calendar now = Calendar.getInstance();
        // Shifting by -1 minute puts the time just behind now, so the next push must fall on
        // another day; +1 minute keeps it today.
        for (int shift : new int[]{-1, 1}) {
            Calendar at = (Calendar) now.clone();
            at.add(Calendar.MINUTE, shift);
            long next = NotificationUtils.getNextAlarmPushTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
            assertTrue(next > now.getTimeInMillis() && next <= now.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
            at.setTimeInMillis(next);
            assertEquals(shift < 0, at.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR));
        }
    }

    @Test
    public void noConfigOrNoAlarmsArmsNothing() {
        // After cleanNotifications removes the config there is nothing to arm; a config whose only
        // content is an empty messages array arms nothing either.
        notification.cleanNotifications(ctx());
        notification.startNotification(ctx());
        notification.setNotificationConfig(ctx(), "{\"messages\":[]}");
        notification.startNotification(ctx());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void firedAlarmPostsItsNotification() {
        notification.startNotification(ctx());
        // The shadow does not promise any order, so the loop picks the alarm for id 1, falling
        // back to the first one.
        ScheduledAlarm morning = alarms().get(0);
        for (ScheduledAlarm a : alarms()) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("EXTRA_ALARM_ID", -1) == 1) morning = a;
        }
        // Firing sends the alarm's PendingIntent; the idle lets the receiver build and post the
        // notification.
        shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE)).fireAlarm(morning);
        idle();

        Notification n = posted().get(0);
        assertEquals("Good morning", title(n));
        assertEquals("Your puzzle awaits", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.fullScreenIntent);
        // The expanded custom view is inflated into a throwaway parent so its title TextView can
        // be read.
        TextView big = n.bigContentView.apply(ctx(), new FrameLayout(ctx())).findViewById(R.id.tv_notification_title);
        assertEquals("Good morning", big.getText().toString());
        NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel's sound URI ends with the raw resource id of sound_notify.
        assertTrue(nm.getNotificationChannel("PandaMahjong").getSound().toString().endsWith("/" + R.raw.sound_notify));
        // The event name is the entry's send_event; it carries the alarm id, message id 11 and
        // from=alarm, which is what a from value of 1 produces.
        assertTrue(logged("Morning_Push", "alarm_id=1", "msg_id=11", "from=alarm"));
    }

    @Test
    public void guardsPostNothing() {
        // Four guards, each with its own log line: id 5 is not in the config; rewriting
        // "notification":2 to 3 leaves alarm 2 with no message; a skipped alarm 1 logs skip info;
        // and when notifications are disabled even a delivery with from=2 is refused.
        alarm(5, 1);
        assertTrue(logged(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "reason=unknown alarm"));
        notification.setNotificationConfig(ctx(), CONFIG.replace("\"notification\":2", "\"notification\":3"));
        alarm(2, 1);
        assertTrue(logged(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "reason=no message"));
        notification.skipNotification(ctx(), 1);
        alarm(1, 1);
        assertTrue(logged(FirebaseEvent.EVENT_USER_SKIP_ALARM_INFO, "alarm_id=1"));
        notification.updateEnable(ctx(), false);
        alarm(1, 2);
        assertTrue(logged(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "reason=notification disabled"));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void fcmMessagePostsTheAlarmAndMarksItDone() {
        // Robolectric creates the service so its callbacks can be called directly; onNewToken
        // stores the token where getFirebaseMessageToken reads it.
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        service.onNewToken("token-1");
        assertEquals("token-1", UnityNotification.getFirebaseMessageToken(ctx()));

        // Message id "2" maps to alarm 2; the arrival is counted, the notification is posted with
        // from=fcm, and a User_FCM_Push event is logged.
        service.onMessageReceived(fcm("2"));
        idle();
        assertTrue(logged("User_FCM_Arrive", "num=2"));
        assertEquals("Lunch break", title(posted().get(0)));
        assertTrue(logged("Noon_Push", "from=fcm"));
        assertTrue(logged("User_FCM_Push", "num=2"));
        // After the push only alarm 2 is marked as done; alarm 1 can still be pushed.
        assertFalse(cache.checkCanPushAlarm(ctx(), cache.getAlarmInfo(ctx(), 2)));
        assertTrue(cache.checkCanPushAlarm(ctx(), cache.getAlarmInfo(ctx(), 1)));
    }

    @Test
    public void fcmMessageWithNotificationsOffIsOnlyCounted() {
        notification.updateEnable(ctx(), false);
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        service.onMessageReceived(fcm("2"));
        idle();
        assertTrue(logged("User_FCM_Arrive", "num=2"));
        // With notifications disabled the arrival is still counted, but nothing is broadcast to
        // the receiver and nothing is posted.
        assertTrue(shadowOf(ctx()).getBroadcastIntents().isEmpty());
        assertTrue(posted().isEmpty());
    }

    /**
     * MessageService reads these two data keys: action "fcm_message" and the alarm number in
     * "message_id".
     */
    private static RemoteMessage fcm(String id) {
        Bundle data = new Bundle();
        data.putString("action", "fcm_message");
        data.putString("message_id", id);
        return new RemoteMessage(data);
    }

    @Test
    public void specialConfigWinsFromItsEffectDate() {
        // An effect date of today puts the special config in force, so alarm 1 shows the special
        // message; the date is stored in the same format Utils.getTodayDateShort returns.
        notification.setSpecialNotificationConfig(ctx(), special(Utils.getTodayDateShort()));
        assertEquals(Utils.getTodayDateShort(), UnityNotificationFactory.getSpecialNotificationConfig(ctx()).effectDate);
        alarm(1, 1);
        assertEquals("Festival", title(posted().get(0)));

        // Clearing the special config brings back the regular message for alarm 1.
        notification.clearSpecialNotificationConfig(ctx());
        assertNull(UnityNotificationFactory.getSpecialNotificationConfig(ctx()));
        alarm(1, 1);
        assertEquals("Good morning", title(posted().get(0)));
    }

    @Test
    public void specialConfigBeforeItsEffectDateIsIgnored() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow in yyyyMMdd is not yet the effect date, so the regular message still wins.
        notification.setSpecialNotificationConfig(ctx(), special(new SimpleDateFormat("yyyyMMdd", Locale.US).format(tomorrow.getTime())));
        alarm(1, 1);
        assertEquals("Good morning", title(posted().get(0)));
    }

    @Test
    public void cleanRemovesConfigAndSkipHoldsForTodayOnly() {
        notification.skipNotification(ctx(), 1);
        // A skip covers only the skipped alarm: alarm 1 posts nothing while alarm 2 still posts.
        alarm(1, 1);
        assertTrue(posted().isEmpty());
        alarm(2, 1);
        assertEquals("Lunch break", title(posted().get(0)));

        // The same skip list, dated yesterday, no longer holds.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The skip date uses yyyy-MM-dd, unlike the yyyyMMdd effect date. It is stored encrypted,
        // so the test writes it with AESEncrypt.encrypt in the form the cache reads back.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime());
        ctx().getSharedPreferences("sdk_notification", Context.MODE_PRIVATE).edit().putString(
                UnityNotificationCache.SDK_SKIP_TODAY_NOTIFICATION_DATE, AESEncrypt.encrypt(date, "YOUR_AES_SECRET_KEY")).commit();
        alarm(1, 1);
        assertEquals("Good morning", title(posted().get(0)));

        notification.cleanNotifications(ctx());
        // cleanNotifications also removes the stored config.
        assertNull(cache.GetNotificationConfig(ctx()));
    }

    @Test
    public void configIsStoredEncryptedAndReadsBack() {
        String stored = ctx().getSharedPreferences("sdk_notification", Context.MODE_PRIVATE)
                .getString(UnityNotificationCache.SDK_NOTIFICATION_CONFIG, "");
        // The stored value is non-empty and does not contain the plain title, yet getMsgInfo
        // decrypts it and returns message 11's title.
        assertFalse(stored.isEmpty() || stored.contains("Good morning"));
        assertEquals("Good morning", cache.getMsgInfo(ctx(), 1, 11).title);
    }
}
