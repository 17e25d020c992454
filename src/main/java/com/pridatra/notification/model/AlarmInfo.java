package com.pridatra.notification.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one daily alarm in the config's "notifications" list.
 */
public class AlarmInfo {
    @SerializedName("id")
    public int id;
    @SerializedName("hour")
    public int hour;
    @SerializedName("minute")
    public int minute;
    /**
     * Analytics event logged when this alarm's notification is posted.
     */
    @SerializedName("send_event")
    public String sendEvent;
}
