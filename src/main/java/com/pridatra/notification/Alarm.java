/*
 * Schedules a broadcast to NotificationReceiver at the next time matching an AlarmInfo's hour and
 * minute. The PendingIntent's request code comes from UnityNotificationCache for the alarm id, so
 * scheduling the same id again replaces that alarm's intent rather than adding another.
 */
package com.pridatra.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.NotificationUtils;

public class Alarm {

    public static void setAlarm(Context ctx, AlarmInfo alarm) {
        long ts = NotificationUtils.getNextAlarmPushTime(alarm.hour, alarm.minute);

        Intent intent = new Intent(ctx, NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_ALARM_RECEIVER);
        intent.putExtra("EXTRA_REQUEST_CODE", 4097);
        intent.putExtra("EXTRA_ALARM_ID", alarm.id);
        int request_code = UnityNotificationCache.getInstance().getNotificationRequestCode(ctx, alarm.id);
        PendingIntent broadcast;
        // Android 12 and later require an explicit mutability flag on a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            broadcast = PendingIntent.getBroadcast(ctx, request_code, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            broadcast = PendingIntent.getBroadcast(ctx, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // From Android 12, exact alarms need a special permission, so those versions get an
        // inexact alarm repeating every fifteen minutes. Older versions get one exact alarm that
        // can fire while the device is idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, ts, AlarmManager.INTERVAL_FIFTEEN_MINUTES, broadcast);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ts, broadcast);
        }
    }
}
