/*
 * Holds one social-feed post from JSON: user_name and user, text, social network, media URL, user
 * image and tx, all read-only strings returned as parsed.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFSocial {

    @Expose
    @SerializedName("user_name")
    private String userName;

    @Expose
    @SerializedName("user")
    private String user;

    @Expose
    @SerializedName("text")
    private String text;

    /**
     * Arrives as free text, so telling networks apart is left to callers comparing strings.
     */
    @Expose
    @SerializedName("social_network")
    private String socialNetwork;

    @Expose
    @SerializedName("media_url")
    private String mediaUrl;

    @Expose
    @SerializedName("user_img")
    private String userImg;

    @Expose
    @SerializedName("tx")
    private String tx;

    public String getUserName() {
        return userName;
    }

    public String getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public String getSocialNetwork() {
        return socialNetwork;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getTx() {
        return tx;
    }
}
