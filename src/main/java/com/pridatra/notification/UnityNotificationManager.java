/*
 * Posts alarm notifications and sends Android 12+ notification clicks, which arrive as app
 * launches, on to NotificationReceiver. sendNotification looks up the alarm's message, has
 * UnityNotificationFactory build the notification, clears earlier ones, posts it, logs events and
 * may show an overlay popup. handlerAppLaunch must be called with the launching Activity. It uses
 * the instance field mLastAlarmId to forward each launch intent once. A single shared instance
 * comes from getInstance.
 */
package com.pridatra.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.model.MsgInfo;
import com.pridatra.notification.popup.OverlayPopupWindow;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UnityNotificationManager {
    /**
     * This holds the UUID of the last launch intent handled, in memory only, starting empty.
     */
    private String mLastAlarmId = "";

    /**
     * Only an Activity on Android 12+ whose intent has extras and the click action is handled
     * here, so other launches pass through untouched.
     */
    public void handlerAppLaunch(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&  context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null && extras.size() > 0 && NotificationReceiver.ACTION_CLICK_NOTIFICATION.equals(intent.getAction())) {
                String alarmId = extras.getString("EXTRA_ALARM_UUID");
                // Skip a launch intent that was already handled
                if (!TextUtils.isEmpty(alarmId) && TextUtils.equals(alarmId, mLastAlarmId)) {
                    return;
                }
                // The UUID is recorded before checking the flag, so a repeat of this intent is
                // skipped either way.
                mLastAlarmId = alarmId;
                if (extras.getBoolean("EXTRA_ALARM_FROM_NOTIFICATION", false)) {
                    // This rewrites the Activity's own intent into an explicit broadcast to
                    // NotificationReceiver, keeping all the extras the factory put on it.
                    intent.setClass(context, NotificationReceiver.class);
                    intent.putExtra("EXTRA_ALARM_FROM_NOTIFICATION", true);
                    intent.setAction(NotificationReceiver.ACTION_CLICK_NOTIFICATION);
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Returns false only when alarmInfo is null or the cache has no message for its id. It returns
     * true otherwise, even if the popup is not shown.
     */
    public boolean sendNotification(Context context,
                                    AlarmInfo alarmInfo,
                                    int from,
                                    boolean canShowPopWindow) {
        if (alarmInfo == null)
            return false;
        MsgInfo msgInfo = UnityNotificationCache.getInstance().getMsgInfo(context, alarmInfo.id);
        if (msgInfo == null)
            return false;

        int requestCode = UnityNotificationCache.getInstance().getNotificationRequestCode(context, alarmInfo.id);
        Notification notification = UnityNotificationFactory.buildNotification(context, alarmInfo, msgInfo, from);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification of the app, so only the newest alarm stays visible.
        notificationManager.cancelAll();
        notificationManager.notify(requestCode, notification);
        HashMap<String, Object> param = new HashMap<>();
        param.put("alarm_id", alarmInfo.id);
        param.put("msg_id", msgInfo.id);
        param.put("from", Utils.formatFrom(from));

        FirebaseEvent.getInstance(context).logEvent(alarmInfo.sendEvent, param);
        // Only the from value 2 also logs the push event with the alarm id and time.
        if (from == 2) {
            logFCMPushEvent(context,alarmInfo.id);
        }
        // Each way the popup can fail is logged with its reason: isCanSendPopup returning false,
        // or missing overlay permission.
        if (canShowPopWindow) {
            if (Utils.isCanSendPopup(context)) {
                if (Settings.canDrawOverlays(context)) {
                    OverlayPopupWindow overlayPopupWindow = new OverlayPopupWindow(context);
                    overlayPopupWindow.showPopupWindow(alarmInfo, from);
                } else {
                    FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_POPUP_SHOW_FAIL, "from", Utils.formatFrom(from), "reason", "no overlay permission");
                }
            } else {
                FirebaseEvent.getInstance(context).logEvent(FirebaseEvent.EVENT_USER_POPUP_SHOW_FAIL, "from", Utils.formatFrom(from), "reason", "screen not locked");
            }
        }
        return true;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization makes that creation thread-safe.
     */
    private static class UnityNotificationManagerHolder {
        private static UnityNotificationManager manager = new UnityNotificationManager();

    }

    private void logFCMPushEvent(Context context, int alarmId) {
        // Minute precision, year first, in the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        String strDate = dateFormat.format(new Date());
        HashMap<String, Object> param = new HashMap<>();
        param.put("num", alarmId);
        param.put("time", strDate);
        FirebaseEvent.getInstance(context.getApplicationContext()).logEvent(FirebaseEvent.EVENT_USER_FCM_PUSH, param);
    }


    public static UnityNotificationManager getInstance() {
        return UnityNotificationManagerHolder.manager;
    }
}
