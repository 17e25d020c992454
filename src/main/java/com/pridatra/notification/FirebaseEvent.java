/*
 * Keeps one process-wide FirebaseAnalytics wrapper and logs named events with optional parameters.
 * The logEvent overloads build a Bundle from one or two key/value pairs or from a HashMap.
 * logInitEvent assembles the module-init event from the caller's flag and the current notification
 * permission state. The singleton keeps whichever Context reached getInstance first.
 */
package com.pridatra.notification;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridatra.notification.utils.Utils;

import java.util.HashMap;

public class FirebaseEvent {

    public static final String EVENT_NOTIFICATION_MODULE_INIT = "Notification_Module_Init";

    /**
     * [fire]Fcm 推送到达
     */
    public static final String EVENT_USER_FCM_ARRIVE = "User_FCM_Arrive";
    /**
     * [fire]Fcm 推送处理
     */
    public static final String EVENT_USER_FCM_PUSH = "User_FCM_Push";
    /**
     * [fire]弹窗请求收到
     */
    public static final String EVENT_USER_POPUP_REQUEST_RECEIVE = "User_Popup_Request_Receive";

    /**
     * [fire]弹窗显示失败
     */
    public static final String EVENT_USER_POPUP_SHOW_FAIL = "User_Popup_Show_Fail";

    /**
     * [fire]弹窗显示成功
     */
    public static final String EVENT_USER_POPUP_SHOW_SUC = "User_Popup_Show_Suc";

    /**
     * [fire]用户到了闹钟设定的推送时间
     */
    public static final String EVENT_USER_ALARM_RECEIVER = "User_Alarm_Receiver";

    /**
     * [fire]用户到了闹钟设定的推送时间，但是对此时间不做推送处理
     */
    public static final String EVENT_USER_ALARM_NOT_PUSH = "User_Alarm_Not_Push";
    /**
     * [fire]跳过普通推送
     */
    public static final String EVENT_USER_SKIP_ALARM_INFO = "User_Skip_Alarm_Info";
    /**
     * [fire]闹钟推送
     */
    public static final String EVENT_USER_ALARM_PUSH = "User_Alarm_Push";

    /**
     * [fire]显示大通知
     */
    public static final String EVENT_FULLSCREEN_PUSH_SHOW = "FullScreen_Push_Show";

    /**
     * [fire]大通知点击
     */
    public static final String EVENT_FULLSCREEN_PUSH_CLICK = "FullScreen_Push_Click";

    private static FirebaseEvent sEvent;
    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseEvent(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Synchronized so that concurrent first calls still create exactly one instance. Contexts
     * passed on later calls are ignored.
     */
    public static synchronized FirebaseEvent getInstance(Context context) {
        if (sEvent == null) {
            sEvent = new FirebaseEvent(context);
        }

        return sEvent;
    }

    /**
     * 通知 SDK 初始化
     */
    public static void logInitEvent(Context context, boolean notificationEnable) {
        // notificationEnable comes from the caller while permission comes from
        // Utils.isNotificationEnabled, so the two fields can differ. Each is sent as "yes" when
        // true.
        boolean isEnable = Utils.isNotificationEnabled(context);
        HashMap<String, Object> map = new HashMap<>();
        map.put("sdk_version", "1.0.0.0");
        map.put("enable", notificationEnable ? "yes" : "");
        map.put("permission", isEnable ? "yes" : "");
        // The application context is passed so that, if this is the first call, the singleton does
        // not hold the caller's Activity.
        FirebaseEvent.getInstance(context.getApplicationContext()).logEvent(FirebaseEvent.EVENT_NOTIFICATION_MODULE_INIT, map);
    }

    /**
     * Passing a null bundle logs the event with no parameters.
     */
    public void logEvent(String event) {
        mFirebaseAnalytics.logEvent(event, null);
    }

    public void logEvent(String event, String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void logEvent(String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void logEvent(String event, String key1, String value1, String key2, String value2) {
        Bundle bundle = new Bundle();
        bundle.putString(key1, value1);
        bundle.putString(key2, value2);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void logEvent(String event, HashMap<String, Object> params) {
        // Every space is removed, not only those at the ends; for example "User Popup Show"
        // becomes "UserPopupShow".
        event = event.replace(" ", "").trim();
        // With no parameters, this falls through to the bundle-less overload instead of sending an
        // empty Bundle.
        if (params == null || params.size() == 0) {
            logEvent(event);
            return;
        }
        Bundle bundle = new Bundle();
        // Each value is stored under the Bundle type matching its boxed class. A null value or any
        // other type, such as Short or a list, is skipped without error.
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
                continue;
            }
            if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
                continue;
            }
            if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
                continue;
            }
            if (value instanceof String) {
                bundle.putString(key, (String) value);
                continue;
            }
            if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
                continue;
            }
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
                continue;
            }
        }
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
