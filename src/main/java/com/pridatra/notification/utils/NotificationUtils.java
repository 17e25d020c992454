package com.pridatra.notification.utils;

import java.util.Calendar;

public class NotificationUtils {

    /**
     * The next time of day hour:minute, today when it is still ahead, else tomorrow.
     */
    public static long getNextAlarmPushTime(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }
}
