/*
 * Shared fixtures for the notification Robolectric tests: a JSON config with two daily entries (id
 * 1 at 9:00, id 2 at 12:30), each linked to one message and one full-screen text, plus a builder
 * for a special config tied to an effect date. Tests deliver alarms with alarm(), which sends the
 * receiver's broadcast and then drains the main looper so the receiver has finished before
 * anything is asserted. posted(), title(), events() and logged() then read back what the shadowed
 * NotificationManager and the log captured.
 */
package com.pridatra.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pridatra.notification.receivers.NotificationReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Config, alarm broadcasts and the analytics log shared by the notification tests. */
final class NotifTestSupport {
    /**
     * Messages and full-screen entries point at an alarm through their "notification" field, so
     * alarm 1 maps to message 11 and full-screen 12, and alarm 2 to 21 and 22; tests rewrite
     * "notification":2 to cut that link.
     */
    static final String CONFIG = "{\"notifications\":["
            + "{\"id\":1,\"hour\":9,\"minute\":0,\"send_event\":\"Morning_Push\"},"
            + "{\"id\":2,\"hour\":12,\"minute\":30,\"send_event\":\"Noon_Push\"}],"
            + "\"messages\":[{\"id\":11,\"notification\":1,\"title\":\"Good morning\",\"content\":\"Your puzzle awaits\"},"
            + "{\"id\":21,\"notification\":2,\"title\":\"Lunch break\",\"content\":\"Take a break\"}],"
            + "\"fullscreen\":[{\"id\":12,\"notification\":1,\"content\":\"Morning full\"},"
            + "{\"id\":22,\"notification\":2,\"content\":\"Noon full\"}]}";

    static Application ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The single message 91 and full-screen entry 92 attach only to alarm 1; effectDate is spliced
     * in verbatim, and the tests pass yyyyMMdd strings.
     */
    static String special(String effectDate) {
        return "{\"effect_date\":\"" + effectDate + "\","
                + "\"messages\":[{\"id\":91,\"notification\":1,\"title\":\"Festival\",\"content\":\"Special\"}],"
                + "\"fullscreen\":[{\"id\":92,\"notification\":1,\"content\":\"Special full\"}]}";
    }

    /** Sends the alarm broadcast as Alarm.setAlarm (from 1) or MessageService (from 2) does. */
    static void alarm(int id, int from) {
        Intent intent = new Intent(ctx(), NotificationReceiver.class)
                .setAction("com.pridatra.unity.notification.ACTION_ALARM_RECEIVER")
                .putExtra("EXTRA_ALARM_ID", id).putExtra("EXTRA_ALARM_FROM", from);
        ctx().sendBroadcast(intent);
        // Robolectric queues the broadcast on the main looper, so without this idle the receiver
        // would not yet have run when the caller asserts.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Notification> posted() {
        return shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String title(Notification n) {
        // Throws NullPointerException when the notification has no title extra.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Analytics events as the FirebaseAnalytics stand-in logs them: "name key=value ...". */
    static List<String> events() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The whole message is kept; logged() matches against substrings of it.
            out.add(item.msg);
        }
        return out;
    }

    static boolean logged(String event, String... parts) {
        for (String line : events()) {
            // A line counts only if it is the event name alone or begins with the name and a
            // space, so "Noon_Push" does not match "Noon_Push_X"; every part must then occur
            // somewhere in the line, e.g. "Noon_Push alarm_id=2 from=fcm" satisfies
            // logged("Noon_Push", "from=fcm"). With no parts the name test alone decides.
            boolean all = line.startsWith(event + " ") || line.equals(event);
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private NotifTestSupport() {
    }
}
