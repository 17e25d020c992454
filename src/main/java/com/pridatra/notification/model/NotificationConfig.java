/*
 * Holds a notification configuration parsed by Gson: alarm entries, an effective-date string, and
 * separate lists of regular and fullscreen message entries.
 */
package com.pridatra.notification.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationConfig {
    @SerializedName("notifications")
    public List<AlarmInfo> infos;
    @SerializedName("effect_date")
    public String effectDate;
    @SerializedName("messages")
    public List<MsgInfo> messages;
    @SerializedName("fullscreen")
    public List<MsgInfo> fullscreen;

}
