/*
 * Handles two broadcast actions: the alarm action runs a chain of checks and may post a
 * notification, and the click action opens the game. Each alarm is first logged as received,
 * together with its source. It then stops, logging a not-pushed event with a reason or a skip
 * event, when notifications are switched off in settings, the cache does not know the alarm id,
 * the cache refuses to push it again today, or sending posts nothing. Only when all four pass does
 * it log the push, and for source 2 it then records the id in the cache.
 */
package com.pridatra.notification.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridatra.notification.FirebaseEvent;
import com.pridatra.notification.UnityNotificationCache;
import com.pridatra.notification.UnityNotificationManager;
import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.utils.SharedPreferencesUtils;
import com.pridatra.notification.utils.Utils;

/**
 * Posts the notification of an alarm (from AlarmManager, or from an FCM push with
 * EXTRA_ALARM_FROM 2), and opens the game when a notification, the full-screen message or the
 * overlay popup is tapped.
 */
public class NotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_ALARM_RECEIVER = "com.pridatra.unity.notification.ACTION_ALARM_RECEIVER";
    public static final String ACTION_CLICK_NOTIFICATION = "com.pridatra.unity.notification.ACTION_CLICK_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_ALARM_RECEIVER.equals(intent.getAction())) {
            // A missing alarm id extra reads as -1, and a missing source reads as 1, which
            // formatFrom names "alarm".
            onAlarm(context, intent.getIntExtra("EXTRA_ALARM_ID", -1), intent.getIntExtra("EXTRA_ALARM_FROM", 1));
        } else if (ACTION_CLICK_NOTIFICATION.equals(intent.getAction())) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // A receiver's context is not an Activity, so starting one from it needs
                // FLAG_ACTIVITY_NEW_TASK or Android throws.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
    }

    private void onAlarm(Context context, int alarmId, int from) {
        FirebaseEvent event = FirebaseEvent.getInstance(context.getApplicationContext());
        String fromName = Utils.formatFrom(from);
        event.logEvent(FirebaseEvent.EVENT_USER_ALARM_RECEIVER, "alarm_id", String.valueOf(alarmId), "from", fromName);
        // This setting defaults to true, so alarms post until something saves false under the key.
        if (!SharedPreferencesUtils.getInstance(context).get("sdk_notification_enable", true)) {
            event.logEvent(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "from", fromName, "reason", "notification disabled");
            return;
        }
        UnityNotificationCache cache = UnityNotificationCache.getInstance();
        AlarmInfo alarmInfo = cache.getAlarmInfo(context, alarmId);
        if (alarmInfo == null) {
            event.logEvent(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "from", fromName, "reason", "unknown alarm");
            return;
        }
        // Alarms skipped today, or already pushed by FCM today, are not posted again.
        if (!cache.checkCanPushAlarm(context, alarmInfo)) {
            event.logEvent(FirebaseEvent.EVENT_USER_SKIP_ALARM_INFO, "alarm_id", String.valueOf(alarmId), "from", fromName);
            return;
        }
        // A false result means no notification was posted, and it is logged as "no message".
        if (!UnityNotificationManager.getInstance().sendNotification(context, alarmInfo, from, true)) {
            event.logEvent(FirebaseEvent.EVENT_USER_ALARM_NOT_PUSH, "from", fromName, "reason", "no message");
            return;
        }
        event.logEvent(FirebaseEvent.EVENT_USER_ALARM_PUSH, "alarm_id", String.valueOf(alarmId), "from", fromName);
        // An FCM push stands for today's local alarm of the same id.
        if (from == 2) {
            // The id is recorded only after a successful post, so an FCM push that failed does not
            // block today's local alarm.
            cache.addFcmAlarm(context, alarmId);
        }
    }
}
