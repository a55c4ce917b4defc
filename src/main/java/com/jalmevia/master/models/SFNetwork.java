/*
 * Holds one network entry: Gson reads its id, name and image, and code later attaches its info,
 * gameday ad and registration fields through setters.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SFNetwork {

    @Expose
    @SerializedName("nid")
    private String nid;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("img")
    private String img;

    // Set from code (not in the config JSON); exposed so the stored network keeps them.
    @Expose
    @SerializedName("network_info")
    private SFNetworkInfo networkInfo;

    @Expose
    @SerializedName("gameday_ad")
    private String gamedayAd;

    @Expose
    @SerializedName("registration_meta_fields")
    private List<SFRegistrationMeta> registrationMetaFields;

    public String getNid() {
        return nid;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public SFNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public void setNetworkInfo(SFNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setGamedayAd(String gamedayAd) {
        this.gamedayAd = gamedayAd;
    }

    public void setRegistrationMetaFields(List<SFRegistrationMeta> registrationMetaFields) {
        this.registrationMetaFields = registrationMetaFields;
    }
}
