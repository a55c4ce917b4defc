/*
 * Holds one module entry from the configuration JSON and serves as the base for typed modules,
 * which inherit these fields in the same Gson parse. The nested ApiParamsAdapter keeps api_params
 * as a single String whatever JSON shape arrives, so callers get raw JSON text to parse as they
 * need. Apart from apiParams, every field is read-only after parsing.
 */
package com.jalmevia.master.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SFModule {

    @Expose
    @SerializedName("module_name")
    private String moduleName;

    @Expose
    @SerializedName("display_name")
    private String displayName;

    @Expose
    @SerializedName("imagepath")
    private String imagepath;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * The module's parameters as JSON text; the backend sends them as an object.
     */
    @Expose
    @SerializedName("api_params")
    @JsonAdapter(ApiParamsAdapter.class)
    private String apiParams;

    /**
     * The Ticketmaster keys. Here, not in SFTicketmasterModule, because tm_discovery is parsed and
     * passed on as a plain SFModule, and SFTMDiscoveryActivity reads them from what it is passed.
     */
    @Expose
    @SerializedName("consumer_key_android")
    private String consumerKeyAndroid;

    @Expose
    @SerializedName("team_name")
    private String teamName;

    public String getModuleName() {
        return moduleName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImagepath() {
        return imagepath;
    }

    public String getUrl() {
        return url;
    }

    public String getApiParams() {
        return apiParams;
    }

    public void setApiParams(String apiParams) {
        this.apiParams = apiParams;
    }

    public String getConsumerKeyAndroid() {
        return consumerKeyAndroid;
    }

    public String getTeamName() {
        return teamName;
    }

    public static class ApiParamsAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) {
            JsonElement json = JsonParser.parseReader(in);
            return json.isJsonPrimitive() ? json.getAsString() : json.toString();
        }
    }
}
