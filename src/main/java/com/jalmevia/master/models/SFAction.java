/*
 * Gson model holding one action's name, read from the "name" field.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFAction {

    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
