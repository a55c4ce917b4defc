/*
 * Holds a user's stats; only the preformatted points text is read, and it stays null if absent.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFUserStats {

    @Expose
    @SerializedName("points_formatted")
    private String pointsFormatted;

    public String getPointsFormatted() {
        return pointsFormatted;
    }
}
