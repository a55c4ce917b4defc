/*
 * Holds a network's look and home-screen content: colour, home image or video, the module list,
 * and the dynamic home image with its touch link. Gson reads the exposed keys; modules and the
 * dynamic pair also have setters, so code can replace them after parsing and they still serialize
 * with the rest.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SFNetworkInfo {

    @Expose
    @SerializedName("primary_color")
    private String primaryColor;

    @Expose
    @SerializedName("homescreen_image")
    private String homescreenImage;

    @Expose
    @SerializedName("homescreen_video")
    private String homescreenVideo;

    // Set from code (menu_config, config.dynamic); exposed so the stored network keeps them.
    @Expose
    @SerializedName("modules")
    private List<SFModule> modules;

    /**
     * Field names differ from their keys here: dynamic_homescreen fills dynamicHomescreenImage and
     * dynamic_home_touch fills dynamicHomeTouchUrl. Renaming a field keeps the key, but changing
     * an annotation stops older stored JSON from being read back.
     */
    @Expose
    @SerializedName("dynamic_homescreen")
    private String dynamicHomescreenImage;

    @Expose
    @SerializedName("dynamic_home_touch")
    private String dynamicHomeTouchUrl;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getHomescreenImage() {
        return homescreenImage;
    }

    public String getHomescreenVideo() {
        return homescreenVideo;
    }

    public List<SFModule> getModules() {
        return modules;
    }

    public void setModules(List<SFModule> modules) {
        this.modules = modules;
    }

    public String getDynamicHomescreenImage() {
        return dynamicHomescreenImage;
    }

    public void setDynamicHomescreenImage(String dynamicHomescreenImage) {
        this.dynamicHomescreenImage = dynamicHomescreenImage;
    }

    public String getDynamicHomeTouchUrl() {
        return dynamicHomeTouchUrl;
    }

    public void setDynamicHomeTouchUrl(String dynamicHomeTouchUrl) {
        this.dynamicHomeTouchUrl = dynamicHomeTouchUrl;
    }
}
