/*
 * Holds one notification from JSON: its id, message text, a preformatted time string and a
 * full-message image path, each read-only and null when its key is absent.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFNotification {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("tx_formatted")
    private String txFormatted;

    @Expose
    @SerializedName("full_message_image")
    private String fullMessageImage;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTxFormatted() {
        return txFormatted;
    }

    public String getFullMessageImage() {
        return fullMessageImage;
    }
}
