/*
 * Holds one user trophy from JSON: a media path and an unlocked flag kept as a string, both
 * read-only.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFUserTrophy {

    @Expose
    @SerializedName("media")
    private String media;

    @Expose
    @SerializedName("unlocked")
    private String unlocked;

    public String getMedia() {
        return media;
    }

    public String getUnlocked() {
        return unlocked;
    }
}
