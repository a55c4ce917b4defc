/*
 * Holds a user profile: Gson reads the exposed contact and profile fields, while stats, userMeta
 * and following also have setters so code can fill or update them after parsing. Every field
 * carries @Expose, so an Expose-only Gson writes the whole user back out, including values set in
 * code.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SFUser {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("zip")
    private String zip;

    @Expose
    @SerializedName("profile_pic_medium")
    private String profilePicMedium;

    // Set by SFSessionManager from the rest of the payload; exposed so the stored user keeps them.
    @Expose
    @SerializedName("stats")
    private SFUserStats stats;

    /**
     * SFUserMetaDeserializer can build these entries, turning an array value into one joined
     * string.
     */
    @Expose
    @SerializedName("user_meta")
    private List<SFUserMeta> userMeta;

    /**
     * A JSON null or missing key leaves false; Gson also accepts the string "true" here, while any
     * other text reads as false.
     */
    @Expose
    @SerializedName("following")
    private boolean following;

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getZip() {
        return zip;
    }

    public String getProfilePicMedium() {
        return profilePicMedium;
    }

    public SFUserStats getStats() {
        return stats;
    }

    public void setStats(SFUserStats stats) {
        this.stats = stats;
    }

    public List<SFUserMeta> getUserMeta() {
        return userMeta;
    }

    public void setUserMeta(List<SFUserMeta> userMeta) {
        this.userMeta = userMeta;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
