/*
 * Gson model of a beacon and its message, read from the bid, buuid and message fields. Every
 * value, including the schedule and count fields, is kept as a raw String; nothing here parses or
 * checks them.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFBeacon {

    @Expose
    @SerializedName("bid")
    private String bId;

    @Expose
    @SerializedName("buuid")
    private String buuid;

    @Expose
    @SerializedName("bmessage")
    private String bmessage;

    @Expose
    @SerializedName("message_start")
    private String messageStart;

    @Expose
    @SerializedName("message_end")
    private String messageEnd;

    @Expose
    @SerializedName("message_show_total_times")
    private String messageShowTotalTimes;

    @Expose
    @SerializedName("message_repeat_delay")
    private String messageRepeatDelay;

    public String getBId() {
        return bId;
    }

    public String getBuuid() {
        return buuid;
    }

    public String getBmessage() {
        return bmessage;
    }

    public String getMessageStart() {
        return messageStart;
    }

    public String getMessageEnd() {
        return messageEnd;
    }

    /**
     * messageEnd and messageShowTotalTimes are the only fields with setters, so they are the only
     * ones that can change after Gson fills the object.
     */
    public void setMessageEnd(String messageEnd) {
        this.messageEnd = messageEnd;
    }

    public String getMessageShowTotalTimes() {
        return messageShowTotalTimes;
    }

    public void setMessageShowTotalTimes(String messageShowTotalTimes) {
        this.messageShowTotalTimes = messageShowTotalTimes;
    }

    public String getMessageRepeatDelay() {
        return messageRepeatDelay;
    }
}
