/*
 * Holds one poll answer from JSON: its aid, which vote sends and SFFanPollResultGSON counts are
 * keyed by, and its display text.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFFanPollAnswer {

    @Expose
    @SerializedName("aid")
    private String aid;

    @Expose
    @SerializedName("answer")
    private String answer;

    public String getAid() {
        return aid;
    }

    public String getAnswer() {
        return answer;
    }
}
