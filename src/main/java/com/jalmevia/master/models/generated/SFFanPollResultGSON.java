/*
 * Holds a poll's tally as parsed from the vote reply: total votes and a count per answer, e.g.
 * total 4 with counts {"a1":3,"a2":1}.
 */
package com.jalmevia.master.models.generated;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SFFanPollResultGSON {

    @Expose
    @SerializedName("total")
    private int total;

    /**
     * Votes per answer, keyed by the answer's aid.
     */
    @Expose
    @SerializedName("counts")
    private Map<String, Integer> counts;

    public int getTotal() {
        return total;
    }

    public Map<String, Integer> getCounts() {
        return counts;
    }
}
