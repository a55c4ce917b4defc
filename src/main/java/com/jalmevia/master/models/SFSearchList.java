/*
 * Holds one user search hit from JSON: the username and the path of a cropped profile picture,
 * both read-only.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFSearchList {

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("profile_pic_cropped")
    private String profilePicCropped;

    public String getUsername() {
        return username;
    }

    public String getProfilePicCropped() {
        return profilePicCropped;
    }
}
