/*
 * Stores the notification SDK's settings and exposes its permission helpers through one lazily
 * created instance. initNotification and the setters write plain values into shared preferences.
 * Config, skip and launch calls go to UnityNotificationCache or UnityNotificationManager.
 * startNotification reads the saved config and schedules each of its alarms, so a config must have
 * been stored with setNotificationConfig first. The static helpers check notification and overlay
 * permission according to the Android version, and open the matching system settings page,
 * optionally followed 500 ms later by a guide screen.
 */
package com.pridatra.notification;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pridatra.notification.guide.GuideActivity;
import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.model.NotificationConfig;
import com.pridatra.notification.utils.SharedPreferencesUtils;
import com.safedk.android.utils.Logger;

public class UnityNotification {

    /**
     * 初始化通知数据
     *
     * @param context               上下文
     * @param appInstallTime        设备首次安装的日期
     * @param skipTime              屏蔽时间
     * @param notificationEnable    通知开关标记
     * @param languageCode      通知语言
     */
    public void initNotification(Context context,String appInstallTime,int skipTime,boolean notificationEnable,String languageCode){
        SharedPreferencesUtils.getInstance(context).save("sdk_app_install_time",appInstallTime);
        SharedPreferencesUtils.getInstance(context).save("sdk_notification_skip_time",skipTime);
        // Goes through the public setters so the enable flag and language land under the same keys
        // that later calls to updateEnable and updateLanguage overwrite.
        updateEnable(context,notificationEnable);
        updateLanguage(context,languageCode);
        // 打点初始化信息
        FirebaseEvent.logInitEvent(context,notificationEnable);

    }

    public void startNotification(Context context) {
        // Returns quietly when no config has been saved or it holds no alarms. Otherwise each
        // AlarmInfo is passed to Alarm.setAlarm in list order, with no skip filtering in this
        // loop.
        NotificationConfig config = UnityNotificationCache.getInstance().GetNotificationConfig(context);
        if(config == null) return;
        if(config.infos == null || config.infos.size() == 0) return;
        for (int i = 0; i < config.infos.size(); i++) {
            AlarmInfo alarmInfo = config.infos.get(i);
            Alarm.setAlarm(context,alarmInfo);
        }
    }

    /**
     * 更新通知的语言
     * @param languageCode 语言码
     */
    public void updateLanguage(Context context,String languageCode){
        SharedPreferencesUtils.getInstance(context).save("sdk_notification_language_code",languageCode);
    }
    /**
     * 更新所有通知的开关
     * @param enable true开启，false关闭
     */
    public void updateEnable(Context context,boolean enable){
        SharedPreferencesUtils.getInstance(context).save("sdk_notification_enable",enable);
    }

    /**
     * 清空通知
     */
    public void cleanNotifications(Context context){
        // Removes only the main config key; the special config, the skip lists and the
        // request-code map stay stored.
        UnityNotificationCache.getInstance().cleanNotificationConfig(context);
    }

    /**
     * 打点统计
     */
    public void logAppLaunch(Context context){
        UnityNotificationManager.getInstance().handlerAppLaunch(context);
    }

    /**
     * 设置新的本地推送配置
     * @param config 配置串
     */
    public void setNotificationConfig(Context context,String config){
        // The string is stored encrypted without parsing, so it is only parsed as
        // NotificationConfig JSON when it is read back, and malformed text surfaces only then.
        UnityNotificationCache.getInstance().saveNotificationConfig(context,config);
    }

    /**
     * 跳过一条通知
     * @param id 通知id
     */
    public void skipNotification(Context context,int id){
        // The id joins today's skip list, so checkCanPushAlarm rejects the alarm with that id
        // until the date changes.
        UnityNotificationCache.getInstance().addSkipAlarm(context, id);
    }

    /**
     * 设置阶段性特殊本地推送配置
     * @param context 上下文
     * @param config 配置串
     */
    public void setSpecialNotificationConfig(Context context,String config){
        UnityNotificationCache.getInstance().saveSpecialNotificationConfig(context,config);
    }
    public void clearSpecialNotificationConfig(Context context) {
        UnityNotificationCache.getInstance().clearSpecialNotificationConfig(context);
    }

    /**
     * 在Activity中调用（仅Android13生效）
     * 如果首次拉起权限弹窗需继续跳转系统设置页，即用户拒绝权限，
     * 则返回值为true，可通过dialog形式提示继续跳转。若第一次拉起权限弹窗，返回值固定为false
     *
     * @param activity 当前activity
     * @return 是否需要提示用户
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity) {
        boolean flag = false;
        // Before Android 13 there is no runtime notification permission to explain, so the result
        // stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            flag = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
        }
        return flag;
    }

    /**
     * shouldShowRequestPermissionRationale is also false before the permission has ever been
     * requested, so this returns true in that state as well as after a permanent denial.
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        // 检查是否没有权限 && 权限不再请求
        return ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 跳转到应用通知设置页面
     */
    public static void openSettings(Context context,boolean showGuide) {
        // The app notification settings action needs Android 8, so on older versions nothing opens
        // and no guide is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            safedkStartActivity(context, intent);
            if(showGuide){
                // The guide is posted on the main looper 500 ms after the settings page is
                // launched so that it opens over that page. NEW_TASK is set because the context
                // need not be an Activity.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // 引导弹窗
                    Intent guideIntent = new Intent(context, GuideActivity.class);
                    // The guide type selects the screen the guide shows: 1 here for notification
                    // settings, and 2 in openOverlayPermissionSettings for the overlay page.
                    guideIntent.putExtra("guide_type", 1);
                    guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    safedkStartActivity(context, guideIntent);
                }, 500);
            }
        }
    }

    /**
     * 跳转悬浮窗设置页面
     */
    public static void openOverlayPermissionSettings(Context context,boolean showGuide) {
        // When overlay permission is already granted, neither the settings page nor the guide is
        // opened.
        if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:"
                            + context.getPackageName()));
            safedkStartActivity(context, intent);
            if(showGuide){
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Intent guideIntent = new Intent(context, GuideActivity.class);
                    guideIntent.putExtra("guide_type", 2);
                    guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    safedkStartActivity(context, guideIntent);
                }, 500);
            }
        }
    }

    /**
     * 校验悬浮窗权限
     */
    public static boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
    /**
     * 获取fcm推送Token
     * @param context 上下文
     * @return fcm推送Token
     */
    public static String getFirebaseMessageToken(Context context){
        // Returns an empty string when no token has been stored yet.
        return SharedPreferencesUtils.getInstance(context).get("sdk_fcm_token", "");
    }
    /**
     * 存储权限弹窗是否被拉起过
     * @param hasPopup 权限弹窗是否被拉起过
     */
    public static void updateHasPopup(Context context, boolean hasPopup) {
        SharedPreferencesUtils.getInstance(context).save("sdk_notification_popup",hasPopup);
    }

    /**
     * 检查通知权限是否已授予。
     * @return 如果已授予通知权限，则返回 true；否则返回 false。
     */
    public static boolean checkHasNotificationPermission(Context context) {
        // 对于 Android 13 及以上版本，通知权限成为运行时权限。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 对于 Android 8.0 到 Android 12
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return true; // Android 8.0 以下版本，通知权限默认是开启的。
    }

    public static void safedkStartActivity(Context context, Intent intent) {
        // The call is logged before the null check, so a null intent is logged but starts nothing.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * guarantees a single instance even when several threads call it at once.
     */
    private static class UnityNotificationHolder {
        private static UnityNotification notification = new UnityNotification();
    }
    public static UnityNotification getInstance(){
        return UnityNotificationHolder.notification;
    }

}
