/*
 * Extends SFModule with the settings of an experience module, so one Gson parse fills both the
 * shared module fields and these door, subdomain, app, key and pass fields. Nothing here has a
 * setter, so the values stay as parsed.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFExperienceModule extends SFModule {

    /**
     * Gson matches door values by exact constant name, so only "teamPass" or "fanHub" parse; any
     * other text leaves door null rather than failing the parse.
     */
    public enum SFExperienceDoorType {
        teamPass,
        fanHub
    }

    @Expose
    @SerializedName("door")
    private SFExperienceDoorType door;

    @Expose
    @SerializedName("subdomain")
    private String subdomain;

    @Expose
    @SerializedName("app_id")
    private String appId;

    @Expose
    @SerializedName("app_name")
    private String appName;

    @Expose
    @SerializedName("app_source")
    private String appSource;

    @Expose
    @SerializedName("api_key")
    private String apiKey;

    @Expose
    @SerializedName("sso_signing_key")
    private String ssoSigningKey;

    @Expose
    @SerializedName("pass_url")
    private String passUrl;

    public SFExperienceDoorType getDoor() {
        return door;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppSource() {
        return appSource;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSsoSigningKey() {
        return ssoSigningKey;
    }

    public String getPassUrl() {
        return passUrl;
    }
}
