/*
 * Holds one offer read from JSON: id, title, description, image, preformatted expiry text, share
 * message and the hkey/hvalue pair. Nothing has a setter, so an offer never changes after Gson
 * builds it.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFOffer {

    @Expose
    @SerializedName("oid")
    private String oid;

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
     * Expiry arrives as display text, so no date logic runs here; a missing key leaves it null.
     */
    @Expose
    @SerializedName("expires_formatted")
    private String expiresFormatted;

    @Expose
    @SerializedName("share_message")
    private String shareMessage;

    /**
     * hkey and hvalue are stored exactly as sent and are never checked or combined here.
     */
    @Expose
    @SerializedName("hkey")
    private String hkey;

    @Expose
    @SerializedName("hvalue")
    private String hvalue;

    public String getOid() {
        return oid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public String getExpiresFormatted() {
        return expiresFormatted;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getHkey() {
        return hkey;
    }

    public String getHvalue() {
        return hvalue;
    }
}
