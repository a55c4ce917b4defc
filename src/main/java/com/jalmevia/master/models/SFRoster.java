/*
 * Holds one roster card from JSON: a photo path, the name shown on the card and a short bio, all
 * read-only strings that stay null when their key is absent.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFRoster {

    @Expose
    @SerializedName("photo")
    private String photo;

    @Expose
    @SerializedName("card_name")
    private String cardName;

    @Expose
    @SerializedName("short_bio")
    private String shortBio;

    public String getPhoto() {
        return photo;
    }

    public String getCardName() {
        return cardName;
    }

    public String getShortBio() {
        return shortBio;
    }
}
