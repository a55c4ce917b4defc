/*
 * Builds an SFUserMeta from one JSON object by reading six known keys through two helpers and
 * ignoring all others. Because it sets fields through setters, it works whether or not the Gson
 * instance filters on @Expose.
 */
package com.jalmevia.master.models.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalmevia.master.models.SFUserMeta;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one "userMeta" entry; a value sent as an array (multiple_select) becomes its items joined
 * by ", ".
 */
public class SFUserMetaDeserializer implements JsonDeserializer<SFUserMeta> {

    @Override
    public SFUserMeta deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Throws IllegalStateException if the entry is not a JSON object, which fails the whole
        // parse.
        JsonObject object = json.getAsJsonObject();
        SFUserMeta userMeta = new SFUserMeta();
        userMeta.setName(getString(object, "name"));
        userMeta.setLabel(getString(object, "label"));
        userMeta.setPlaceholder(getString(object, "placeholder"));
        userMeta.setFieldType(getString(object, "field_type"));
        userMeta.setOptions(getStrings(object.get("options")));

        JsonElement value = object.get("value");
        // An array value is joined, e.g. ["Red","Blue"] gives "Red, Blue" and [] gives an empty
        // string; a string or number is kept as its text.
        if (value != null && value.isJsonArray()) {
            userMeta.setValue(String.join(", ", getStrings(value)));
        } else {
            userMeta.setValue(getString(object, "value"));
        }
        return userMeta;
    }

    private String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A missing key or JSON null gives null; a number is returned as its text, e.g. 3 gives
        // "3".
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private List<String> getStrings(JsonElement array) {
        if (array == null || !array.isJsonArray()) {
            return null;
        }
        List<String> strings = new ArrayList<>();
        // Each element must be a primitive; a JSON null or object element throws and aborts the
        // parse.
        for (JsonElement element : array.getAsJsonArray()) {
            strings.add(element.getAsString());
        }
        return strings;
    }
}
