// Stand-in for the Ticketmaster Presence SDK: told whether setConfig accepted the configuration.
package com.ticketmaster.presencesdk.login;

public interface PresenceSdkConfigListener {
    void onPresenceSdkConfigSuccessful();

    void onPresenceSdkConfigFailed(String errorReason);
}
