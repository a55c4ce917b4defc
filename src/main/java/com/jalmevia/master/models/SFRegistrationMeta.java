/*
 * Describes one registration form field read from JSON: its key name, the label to show, and its
 * field_type text, stored as given with no check against known types.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFRegistrationMeta {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("field_type")
    private String fieldType;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getFieldType() {
        return fieldType;
    }
}
