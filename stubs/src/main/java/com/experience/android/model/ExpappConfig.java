// Stand-in for the Experience SDK's app configuration: holds the values it is given.
package com.experience.android.model;

public class ExpappConfig {
    private final String mSubdomain;
    private final String mDeveloperId;
    private final String mDomain;
    private final String mClientId;
    private String mApiKey;
    private String mActionBarTitleColor;
    private String mActionBarColor;

    public ExpappConfig(String subdomain, String developerId, String domain, String clientId) {
        mSubdomain = subdomain;
        mDeveloperId = developerId;
        mDomain = domain;
        mClientId = clientId;
    }

    public void initApi(String apiKey) {
        mApiKey = apiKey;
    }

    public void setActionBarTitleColor(String color) {
        mActionBarTitleColor = color;
    }

    public void setActionBarColor(String color) {
        mActionBarColor = color;
    }

    @Override
    public String toString() {
        return "subdomain=" + mSubdomain + ", developerId=" + mDeveloperId + ", domain=" + mDomain
                + ", clientId=" + mClientId + ", apiKey=" + mApiKey
                + ", actionBarTitleColor=" + mActionBarTitleColor + ", actionBarColor=" + mActionBarColor;
    }
}
