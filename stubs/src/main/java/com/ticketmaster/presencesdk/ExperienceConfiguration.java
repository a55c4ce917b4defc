// Stand-in for the Ticketmaster Presence SDK's experience settings: a value holder built by Builder.
package com.ticketmaster.presencesdk;

public class ExperienceConfiguration {
    private String mPackageName;
    private String mAppId;
    private String mAppName;
    private String mAppSource;
    private String mApiKey;
    private String mSsoSigningKey;

    public static class Builder {
        private final ExperienceConfiguration mConfig = new ExperienceConfiguration();

        public Builder(String packageName, String appId, String appName, String appSource) {
            mConfig.mPackageName = packageName;
            mConfig.mAppId = appId;
            mConfig.mAppName = appName;
            mConfig.mAppSource = appSource;
        }

        public Builder setApiKey(String apiKey) {
            mConfig.mApiKey = apiKey;
            return this;
        }

        public Builder setSsoSigningKey(String ssoSigningKey) {
            mConfig.mSsoSigningKey = ssoSigningKey;
            return this;
        }

        public ExperienceConfiguration build() {
            return mConfig;
        }
    }
}
