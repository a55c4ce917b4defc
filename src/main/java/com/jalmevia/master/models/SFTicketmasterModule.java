package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SFTicketmasterModule extends SFModule {

    @Expose
    @SerializedName("consumer_key_android")
    private String consumerKeyAndroid;

    @Expose
    @SerializedName("team_name")
    private String teamName;

    public String getConsumerKeyAndroid() {
        return consumerKeyAndroid;
    }

    public String getTeamName() {
        return teamName;
    }
}
