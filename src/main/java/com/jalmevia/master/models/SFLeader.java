/*
 * Holds one leaderboard row read from JSON: user id, username, profile picture path and a
 * preformatted points total, all read-only strings.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFLeader {

    @Expose
    @SerializedName("uid")
    private String uid;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("profile_pic")
    private String profilePic;

    /**
     * Kept as ready-made display text, not a number, so no arithmetic or numeric sorting happens
     * on it here.
     */
    @Expose
    @SerializedName("total_points_formatted")
    private String totalPointsFormatted;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getTotalPointsFormatted() {
        return totalPointsFormatted;
    }
}
