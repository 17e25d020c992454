package com.pridatra.notification.utils;

import android.app.KeyguardManager;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.pridatra.notification.enums.AllLanguage;
import com.pridatra.notification.model.MsgInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Analytics name of EXTRA_ALARM_FROM: 2 is an FCM push, anything else the local alarm.
     */
    public static String formatFrom(int from) {
        return from == 2 ? "fcm" : "alarm";
    }

    /**
     * The overlay popup is shown only while the screen is locked.
     */
    public static boolean isCanSendPopup(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public static String GetMsgTitle(Context context, MsgInfo msgInfo) {
        return msgInfo.title;
    }

    public static String GetMsgContent(Context context, MsgInfo msgInfo) {
        return msgInfo.content;
    }

    /**
     * Today as yyyy-MM-dd, the day the skip and FCM lists belong to.
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Today as yyyyMMdd: fixed width and most significant first, so that string order is date
     * order against a special config's effect_date.
     */
    public static String getTodayDateShort() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * The stored language, an AllLanguage name; English when it is missing or unknown.
     */
    public static AllLanguage getLanguage(Context context) {
        String code = SharedPreferencesUtils.getInstance(context).get("sdk_notification_language_code", AllLanguage.English.toString());
        try {
            return AllLanguage.valueOf(code);
        } catch (Exception e) {
            return AllLanguage.English;
        }
    }
}
