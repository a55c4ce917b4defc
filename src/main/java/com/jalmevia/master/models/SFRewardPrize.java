/*
 * Holds one reward prize from JSON: id, title, description, image, share message, the hkey/hvalue
 * pair and a hearted flag kept as a string. progress lacks @Expose, so a Gson that skips unexposed
 * fields leaves it null until setProgress runs.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFRewardPrize {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("img")
    private String img;

    @Expose
    @SerializedName("share_message")
    private String shareMessage;

    @Expose
    @SerializedName("hkey")
    private String hkey;

    @Expose
    @SerializedName("hvalue")
    private String hvalue;

    /**
     * A JSON boolean here is stored as its text, so true becomes "true"; a missing key leaves
     * null.
     */
    @Expose
    @SerializedName("hearted")
    private String hearted;

    // Set by the parsing screen only when "progress" is an object.
    private SFRewardProgress progress;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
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

    /**
     * Returns null until setProgress is called, so callers need a null check before reading
     * percent or text.
     */
    public SFRewardProgress getProgress() {
        return progress;
    }

    public void setProgress(SFRewardProgress progress) {
        this.progress = progress;
    }
}
