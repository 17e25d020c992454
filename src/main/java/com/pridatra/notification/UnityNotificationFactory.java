/*
 * Builds, without posting, the notification shown for an alarm and its message. The click
 * PendingIntent opens the app's launch activity on Android 12+, carrying a fresh UUID and a
 * from-notification flag. On earlier versions it broadcasts straight to NotificationReceiver. A
 * full-screen intent to NotificationActivity is added only when overlay permission is missing, and
 * the expanded custom layout and its icons depend on API level. Icons also depend on a special
 * config, stored encrypted as JSON in shared preferences, and on a stored language code. Both
 * PendingIntents use the per-alarm request code from UnityNotificationCache, which the manager
 * also uses as the notification id.
 */
package com.pridatra.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.pridatra.notification.enums.AllLanguage;
import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.model.MsgInfo;
import com.pridatra.notification.model.NotificationConfig;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.AESEncrypt;
import com.pridatra.notification.utils.SharedPreferencesUtils;
import com.pridatra.notification.utils.Utils;

import java.util.UUID;

public class UnityNotificationFactory {
    public static final String NOTIFICATION_CHANNEL_ID = "PandaMahjong";
    public static final String NOTIFICATION_CHANNEL_NAME = "PandaMahjong";
    public static final String SDK_SPECIAL_NOTIFICATION_CONFIG = "sdk_special_notification_config";

    /**
     * Every extra set on the click intent, including from, is read back by whoever handles the
     * click. On O+ this also registers the channel on each call.
     */
    public static Notification buildNotification(Context context, AlarmInfo alarmInfo, MsgInfo msgInfo, int from) {
        Intent notificationIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ opens the app directly; the launch handler forwards the click to the receiver
            notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            notificationIntent.putExtra("EXTRA_ALARM_FROM_NOTIFICATION", true);
            // A new random UUID on each build lets UnityNotificationManager.handlerAppLaunch tell
            // a fresh click from the same launch intent being handled again.
            notificationIntent.putExtra("EXTRA_ALARM_UUID", UUID.randomUUID().toString());
        } else {
            notificationIntent = new Intent(context, NotificationReceiver.class);
        }
        // The action is set on both API paths, because the receiver and the launch handler both
        // match on ACTION_CLICK_NOTIFICATION.
        notificationIntent.setAction(NotificationReceiver.ACTION_CLICK_NOTIFICATION);
        notificationIntent.putExtra("EXTRA_REQUEST_CODE", 4097);
        notificationIntent.putExtra("EXTRA_ALARM_ID", alarmInfo.id);
        notificationIntent.putExtra("EXTRA_MESSAGE_ID", msgInfo.id);
        notificationIntent.putExtra("EXTRA_ALARM_FROM", from);
        // PendingIntents are matched by request code plus intent, and extras are ignored, so a
        // per-alarm code keeps one alarm's pending extras from being reused for another.
        int requestCode = UnityNotificationCache.getInstance().getNotificationRequestCode(context, alarmInfo.id);
        PendingIntent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ requires an explicit mutability flag. FLAG_ONE_SHOT lets the intent fire
            // only once.
            intent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getBroadcast(context, requestCode, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        String title = Utils.GetMsgTitle(context, msgInfo);
        String content = Utils.GetMsgContent(context, msgInfo);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notify_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getLargeIconId(alarmInfo, context)))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setColor(0xFF8F4A1B)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(intent);

        // With overlay permission, UnityNotificationManager.sendNotification shows an
        // OverlayPopupWindow instead, so the full-screen activity is the fallback only when that
        // permission is missing.
        if (!Settings.canDrawOverlays(context)) {
            Intent fullScreenIntent = new Intent(context, NotificationActivity.class);
            fullScreenIntent.putExtra("EXTRA_REQUEST_CODE", 4097);
            fullScreenIntent.putExtra("EXTRA_ALARM_ID", alarmInfo.id);
            fullScreenIntent.putExtra("EXTRA_MESSAGE_ID", msgInfo.id);
            fullScreenIntent.putExtra("EXTRA_ALARM_FROM", from);

            // The code reuses requestCode, but this intent targets NotificationActivity, a
            // different component from the content intent, so the two PendingIntents do not
            // replace each other.
            builder.setFullScreenIntent(PendingIntent.getActivity(context
                    , requestCode
                    , fullScreenIntent
                    , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE), true);
        }
        // Android 12+ uses the larger layout, which also gets the "2" button images and img_card4
        // from the helpers below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setCustomBigContentView(createCustomView12(context, alarmInfo, msgInfo));
        } else {
            builder.setCustomBigContentView(createCustomView(context, alarmInfo, msgInfo));
        }

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from O. An existing channel keeps its original sound
        // after later createNotificationChannel calls, so changing the sound needs a new channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String packName = context.getPackageName();
            // The android.resource URI is built from the package name and the numeric raw resource
            // id.
            Uri soundUri = Uri.parse("android.resource://" + packName + "/" + R.raw.sound_notify);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(soundUri, audioAttributes);
            notificationManager.createNotificationChannel(channel);
        }
        return builder.build();
    }


    /**
     * This fills the pre-12 layout with the same title and text as the standard notification, plus
     * the button and card images.
     */
    private static RemoteViews createCustomView(Context context, AlarmInfo alarmInfo, MsgInfo msgInfo) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_notification);
        remoteView.setTextViewText(R.id.tv_notification_title, Utils.GetMsgTitle(context, msgInfo));
        remoteView.setTextViewText(R.id.tv_notification_message, Utils.GetMsgContent(context, msgInfo));
        remoteView.setImageViewResource(R.id.iv_btn_icon, getButtonIconId(context));
        remoteView.setImageViewResource(R.id.iv_notification_icon, getLargeIconId(alarmInfo, context));
        return remoteView;
    }

    /**
     * This matches createCustomView, except that it uses the view_notification_big layout.
     */
    private static RemoteViews createCustomView12(Context context, AlarmInfo alarmInfo, MsgInfo msgInfo) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_notification_big);
        remoteView.setTextViewText(R.id.tv_notification_title, Utils.GetMsgTitle(context, msgInfo));
        remoteView.setTextViewText(R.id.tv_notification_message, Utils.GetMsgContent(context, msgInfo));
        remoteView.setImageViewResource(R.id.iv_btn_icon, getButtonIconId(context));
        remoteView.setImageViewResource(R.id.iv_notification_icon, getLargeIconId(alarmInfo, context));
        return remoteView;
    }

    /**
     * Precedence: an effective special config wins, then Android 12+ always gets img_card4, then
     * alarm id 2 or 3 picks its own card, and any other id gets img_card1. Example: alarm id 3 on
     * Android 11 with no config returns img_card3.
     */
    private static int getLargeIconId(AlarmInfo alarmInfo, Context context) {
        if (UnityNotificationCache.getInstance().isSpecialConfigEffective(UnityNotificationCache.getInstance().getSpecialNotificationConfig(context))) {
            return R.drawable.img_card1_1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return R.drawable.img_card4;
        }

        if (alarmInfo.id == 2) {
            return R.drawable.img_card2;
        } else if (alarmInfo.id == 3) {
            return R.drawable.img_card3;
        } else {
            return R.drawable.img_card1;
        }
    }

    /**
     * This applies the same special-config check as getLargeIconId, choosing bg1 when the config
     * is effective and bg3 otherwise.
     */
    private static int getBGIconId(AlarmInfo alarmInfo, Context context) {
        if (UnityNotificationCache.getInstance().isSpecialConfigEffective(UnityNotificationCache.getInstance().getSpecialNotificationConfig(context))) {
            return R.drawable.bg1;
        }
        return R.drawable.bg3;
    }

    /**
     * The language is stored as an AllLanguage constant name. A name that valueOf rejects throws,
     * is caught, and leaves English. Any language other than English, Spanish or Portuguese falls
     * to the English images.
     */
    private static int getButtonIconId(Context context) {
        SharedPreferencesUtils preferencesUtils = SharedPreferencesUtils.getInstance(context);
        String languageCode = preferencesUtils.get("sdk_notification_language_code", AllLanguage.English.toString());
        AllLanguage language = AllLanguage.English;
        try {
            language = AllLanguage.valueOf(languageCode);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            switch (language) {
                case English:
                    return R.drawable.play_en2;
                case Spanish:
                    return R.drawable.play_es2;
                case Portuguese:
                    return R.drawable.play_pt2;
                default:
                    return R.drawable.play_en2;
            }
        } else {
            switch (language) {
                case English:
                    return R.drawable.play_en1;
                case Spanish:
                    return R.drawable.play_es1;
                case Portuguese:
                    return R.drawable.play_pt1;
                default:
                    return R.drawable.play_en1;
            }
        }
    }

    /**
     * A null config is never effective, and an empty effectDate makes it effective immediately.
     * Otherwise today's date string is compared as text, which follows date order only when both
     * strings share the same zero-padded, year-first format.
     */
    private static boolean isSpecialConfigEffective(NotificationConfig config) {
        boolean effective = false;
        if (config == null)
            return false;
        if (TextUtils.isEmpty(config.effectDate))
            return true;
        String date = Utils.getTodayDateShort();
        if (date.compareTo(config.effectDate) >= 0) {
            effective = true;
        }
        return effective;
    }

    /**
     * This returns null when nothing is stored. Otherwise the stored value is decrypted and parsed
     * as JSON into NotificationConfig.
     */
    public static NotificationConfig getSpecialNotificationConfig(Context context) {
        String cache = getString(context, SDK_SPECIAL_NOTIFICATION_CONFIG);
        if (TextUtils.isEmpty(cache))
            return null;
        Gson gson = new Gson();
        return gson.fromJson(cache, NotificationConfig.class);
    }

    /**
     * An empty stored value is returned as it is without decryption, so callers see "" rather than
     * a decrypt result. The key is shared with UnityNotificationCache.
     */
    private static String getString(Context context, String key) {
        SharedPreferencesUtils preferencesUtils = SharedPreferencesUtils.getInstance(context);
        String result = preferencesUtils.get(key, "");
        if (TextUtils.isEmpty(result))
            return result;
        return AESEncrypt.decrypt(result, UnityNotificationCache.AES_SECRET_KEY);
    }
}
