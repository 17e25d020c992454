package com.pridatra.notification.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one message in the config's "messages" or "fullscreen" list.
 */
public class MsgInfo {
    @SerializedName("id")
    public int id;
    /**
     * Id of the alarm this message belongs to.
     */
    @SerializedName("notification")
    public int notification;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
}
