/*
 * Holds one event as Gson reads it from JSON: title, description, image path and a preformatted
 * date. Each field is mapped from its snake_case key and is read-only through getters.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFEvent {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("img")
    private String img;

    /**
     * Kept as the server's ready-made text, so no date parsing or formatting happens here.
     */
    @Expose
    @SerializedName("date_formatted")
    private String dateFormatted;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public String getDateFormatted() {
        return dateFormatted;
    }
}
