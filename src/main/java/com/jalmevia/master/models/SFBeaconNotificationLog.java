/*
 * Mutable record of the notifications posted for one beacon, identified by its UUID and message.
 * It holds the time of the last post as a long and the number of posts so far. Nothing here
 * changes the count or the time on its own; callers set both through the setters.
 */
package com.jalmevia.master.models;

public class SFBeaconNotificationLog {

    private String beaconUUID;
    private String beaconMessage;
    private long lastPostDate;
    private int postCount;

    public SFBeaconNotificationLog(String beaconUUID, String beaconMessage, long lastPostDate, int postCount) {
        this.beaconUUID = beaconUUID;
        this.beaconMessage = beaconMessage;
        this.lastPostDate = lastPostDate;
        this.postCount = postCount;
    }

    public String getBeaconUUID() {
        return beaconUUID;
    }

    public void setBeaconUUID(String beaconUUID) {
        this.beaconUUID = beaconUUID;
    }

    public String getBeaconMessage() {
        return beaconMessage;
    }

    public void setBeaconMessage(String beaconMessage) {
        this.beaconMessage = beaconMessage;
    }

    public long getLastPostDate() {
        return lastPostDate;
    }

    public void setLastPostDate(long lastPostDate) {
        this.lastPostDate = lastPostDate;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }
}
