/*
 * Callbacks for login, logout, session refresh, the unread badge count and beacon list changes.
 */
package com.jalmevia.master.transport;

/**
 * Session events sent by SFSessionManager.
 */
public interface SFSessionListener {

    void onUserLogIn();

    void onUserLogOut();

    void onUserSessionUpdated();

    void onNotificationBadgeUpdated(int count);

    void onBeaconListUpdated();
}
