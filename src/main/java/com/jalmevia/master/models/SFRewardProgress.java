/*
 * Holds a reward's progress as two strings, a percent and a text; percent is text, so callers
 * convert it before any arithmetic.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFRewardProgress {

    @Expose
    @SerializedName("percent")
    private String percent;

    @Expose
    @SerializedName("text")
    private String text;

    public String getPercent() {
        return percent;
    }

    public String getText() {
        return text;
    }
}
