/*
 * Handles Firebase Cloud Messaging callbacks. It saves each new token to shared preferences. For
 * each incoming message it logs an arrival event, then checks the notification-enabled flag. A
 * data payload whose action is "fcm_message" and whose message id is positive becomes a broadcast
 * to NotificationReceiver with the alarm action, so the receiver treats it like a local alarm. The
 * message id is parsed once for the event and again for dispatch.
 */
package com.pridatra.notification.fcm;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridatra.notification.FirebaseEvent;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MessageService extends FirebaseMessagingService {

    public static final String KEY_ACTION = "action";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String ACTION_FCM_MESSAGE = "fcm_message";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each refreshed token overwrites the one stored under the same key.
        SharedPreferencesUtils.getInstance(getApplicationContext()).save("sdk_fcm_token", token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The arrival event is logged before the enabled check, so suppressed messages are still
        // counted; payloads without a usable id are logged as -1.
        logArriveEvent(getMessageId(remoteMessage));
        // The flag defaults to true, so messages are shown until something stores false.
        if (!SharedPreferencesUtils.getInstance(getApplicationContext()).get("sdk_notification_enable", true))
            return;

        handleRemoteMessage(remoteMessage);
    }

    /**
     * Returns -1 for empty data, a missing key or an empty id; {action:"x", message_id:"7"} gives
     * 7 even though "x" is not dispatched.
     */
    private int getMessageId(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.isEmpty()) {
            return -1;
        }
        if (data.containsKey(KEY_ACTION) && data.containsKey(KEY_MESSAGE_ID)) {
            String messageId = data.get(KEY_MESSAGE_ID);
            if (TextUtils.isEmpty(messageId)) {
                return -1;
            } else {
                return Integer.parseInt(messageId);
            }
        }
        return -1;
    }

    private void logArriveEvent(int id) {
        String nowDate = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date());
        HashMap<String, Object> params = new HashMap<>();
        params.put("num", id);
        params.put("time", nowDate);
        FirebaseEvent.getInstance(getApplicationContext()).logEvent(FirebaseEvent.EVENT_USER_FCM_ARRIVE, params);
    }

    private void handleRemoteMessage(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.isEmpty()) {
            return;
        }
        if (data.containsKey(KEY_ACTION) && data.containsKey(KEY_MESSAGE_ID)) {
            String action = data.get(KEY_ACTION);
            String messageId = data.get(KEY_MESSAGE_ID);
            if (TextUtils.isEmpty(messageId)) {
                return;
            }
            // Other action values are dropped without any broadcast.
            if (ACTION_FCM_MESSAGE.equals(action)) {
                sendFcmMessage(Integer.parseInt(messageId));
            }
        }
    }

    private void sendFcmMessage(int messageId) {
        // A zero or negative id produces no broadcast.
        if (messageId <= 0) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_ALARM_RECEIVER);
        // OverlayPopupWindow's click broadcast uses the same request code 4097; the alarm id
        // carries the pushed message id.
        intent.putExtra("EXTRA_REQUEST_CODE", 4097);
        intent.putExtra("EXTRA_ALARM_ID", messageId);
        intent.putExtra("EXTRA_ALARM_FROM", 2);
        getApplicationContext().sendBroadcast(intent);
    }
}
