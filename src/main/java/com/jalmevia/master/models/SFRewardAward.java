/*
 * Holds one reward award as read from JSON: id, name, description, icon, award type, status flags
 * and sharing fields. used, redeemable and hearted stay strings exactly as sent, and only used can
 * change afterwards, through setUsed. progress carries no @Expose, so an Expose-only Gson leaves
 * it null until setProgress runs.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFRewardAward {

    public enum SFAwardType {
        @SerializedName("background_skin")
        BACKGROUND_SKIN
    }

    @Expose
    @SerializedName("cid")
    private String cid;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("icon")
    private String icon;

    @Expose
    @SerializedName("award_type")
    private SFAwardType awardType;

    /**
     * If the server sends a JSON boolean or number here, Gson stores its text, so true becomes
     * "true".
     */
    @Expose
    @SerializedName("used")
    private String used;

    @Expose
    @SerializedName("redeemable")
    private String redeemable;

    @Expose
    @SerializedName("share_message")
    private String shareMessage;

    @Expose
    @SerializedName("hkey")
    private String hkey;

    @Expose
    @SerializedName("hvalue")
    private String hvalue;

    @Expose
    @SerializedName("hearted")
    private String hearted;

    // Set by the parsing screen only when "progress" is an object.
    private SFRewardProgress progress;

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public SFAwardType getAwardType() {
        return awardType;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public String getRedeemable() {
        return redeemable;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getHkey() {
        return hkey;
    }

    public String getHvalue() {
        return hvalue;
    }

    public String getHearted() {
        return hearted;
    }

    public SFRewardProgress getProgress() {
        return progress;
    }

    public void setProgress(SFRewardProgress progress) {
        this.progress = progress;
    }
}
