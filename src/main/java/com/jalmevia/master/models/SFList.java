/*
 * Holds one list row from JSON: the text to display and an image URL, both read-only after
 * parsing.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFList {

    @Expose
    @SerializedName("display")
    private String display;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    public String getDisplay() {
        return display;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
