/*
 * Gson model of an advertisement's media and url fields. mediaFullImagePath has no JSON
 * annotation; it is filled through its setter, and the home feed loads it as the row image.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFAdvertisement {

    @Expose
    @SerializedName("media")
    private String media;

    @Expose
    @SerializedName("url")
    private String url;

    private String mediaFullImagePath;

    public String getMedia() {
        return media;
    }

    public String getUrl() {
        return url;
    }

    public String getMediaFullImagePath() {
        return mediaFullImagePath;
    }

    public void setMediaFullImagePath(String mediaFullImagePath) {
        this.mediaFullImagePath = mediaFullImagePath;
    }
}
