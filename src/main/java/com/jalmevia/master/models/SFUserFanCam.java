/*
 * Holds one of a user's fan-cam items: the path to the original media and its media type, both
 * read-only strings.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFUserFanCam {

    @Expose
    @SerializedName("orig")
    private String orig;

    @Expose
    @SerializedName("media_type")
    private String mediaType;

    public String getOrig() {
        return orig;
    }

    public String getMediaType() {
        return mediaType;
    }
}
