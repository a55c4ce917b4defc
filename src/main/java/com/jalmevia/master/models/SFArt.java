/*
 * Gson model of one art image, mapped from the category and img JSON fields; SFArtAdapter loads
 * img into its rows.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFArt {

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("img")
    private String img;

    public String getCategory() {
        return category;
    }

    public String getImg() {
        return img;
    }
}
