/*
 * Holds one fan-cam post: Gson fills the exposed media, share, heart and hkey/hvalue fields from
 * JSON. The four image-size paths carry no @Expose, so a Gson that skips unexposed fields leaves
 * them null until their setters run. Only the full-size path has a getter here.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFFanCam {

    @Expose
    @SerializedName("media_path")
    private String mediaPath;

    @Expose
    @SerializedName("media_type")
    private String mediaType;

    @Expose
    @SerializedName("share_message")
    private String shareMessage;

    /**
     * Stays 0 when the key is absent; Gson also accepts a quoted number such as "12", but
     * non-numeric text fails the whole parse.
     */
    @Expose
    @SerializedName("heart_count")
    private int heartCount;

    /**
     * hkey and hvalue are stored exactly as sent; nothing here checks or combines them.
     */
    @Expose
    @SerializedName("hkey")
    private String hkey;

    @Expose
    @SerializedName("hvalue")
    private String hvalue;

    // Filled from the "media" object (full, prefer, m, s) or string by the parsing screen.
    private String mediaFullImagePath;
    private String mediaPreferImagePath;
    private String mediaMediumImagePath;
    private String mediaSmallImagePath;

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public int getHeartCount() {
        return heartCount;
    }

    public String getHkey() {
        return hkey;
    }

    public String getHvalue() {
        return hvalue;
    }

    public String getMediaFullImagePath() {
        return mediaFullImagePath;
    }

    public void setMediaFullImagePath(String mediaFullImagePath) {
        this.mediaFullImagePath = mediaFullImagePath;
    }

    public void setMediaPreferImagePath(String mediaPreferImagePath) {
        this.mediaPreferImagePath = mediaPreferImagePath;
    }

    public void setMediaMediumImagePath(String mediaMediumImagePath) {
        this.mediaMediumImagePath = mediaMediumImagePath;
    }

    public void setMediaSmallImagePath(String mediaSmallImagePath) {
        this.mediaSmallImagePath = mediaSmallImagePath;
    }
}
