/*
 * Watches notification removals across the device. When a removed notification's package matches
 * this app's own package, it adds a dismissal to NotificationHelper's shared counter and shows a
 * short toast. The posted and connected callbacks do nothing.
 */
package com.fenvidor.block.puzzle.free.relax.helper.notify;

import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

public class CustomNotificationListenerService extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Context context = getApplicationContext();
        // 检查移除通知的包名是否是您的软件包名
        if (sbn.getPackageName().equals(getApplicationContext().getPackageName())) {
            // 在这里执行您想要的操作，例如显示Toast消息
            addDismissCount();
            Toast.makeText(context, "移除的是当前软件", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onListenerConnected() {
    }

    private void addDismissCount() {
        // Sends the increment to the NotificationHelper singleton, so the count is kept outside
        // this service instance.
        NotificationHelper.getInstance(getApplicationContext()).addDismissCount();
    }
}
