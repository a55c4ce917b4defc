/*
 * Holds one user profile field: its key name, label, placeholder, current value, field type and
 * the list of allowed options. Every field has a setter, so SFUserMetaDeserializer builds
 * instances by hand instead of relying on Gson reflection.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SFUserMeta {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("placeholder")
    private String placeholder;

    /**
     * For "multiple_select" the chosen options joined by ", ".
     */
    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("field_type")
    private String fieldType;

    /**
     * Null when options is missing or not an array, as the deserializer leaves it; otherwise each
     * entry is an element's text.
     */
    @Expose
    @SerializedName("options")
    private List<String> options;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getValue() {
        return value;
    }

    /**
     * Takes one string even for multi-choice fields, so several options must be joined first, e.g.
     * "Red, Blue".
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}
