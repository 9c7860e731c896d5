/*
 * Plain data holder for one profile. Gson fills the annotated fields by key name, other code reads
 * them through getters, and needPush is the only annotated field with setters.
 */
package com.weltedor.weltedor.model.profile;

import com.google.gson.annotations.SerializedName;

/**
 * Profile entry. lastSeen and onlineColor are not read from JSON directly; ProfileDeserializer
 * sets them.
 */
public class Profile {

    @SerializedName("pid")
    private int pid;

    /**
     * Stored as an int. setNeedPush stores any value unchanged, while setNeedPushFlag narrows it
     * to 1 or 0.
     */
    @SerializedName("needPush")
    private int needPush;

    private String lastSeen;

    /**
     * -1 is kept when nothing sets a color. ProfileDeserializer also passes -1 when
     * "onlineStatusColor" is JSON null, so readers cannot tell the two cases apart.
     */
    private int onlineColor = -1;

    @SerializedName("network")
    private String network;

    @SerializedName("profileId")
    private String profileId;

    @SerializedName("name")
    private String name;

    @SerializedName("photo")
    private String photo;

    public int getPid() {
        return pid;
    }

    public void setNeedPush(int needPush) {
        this.needPush = needPush;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * Boolean form of setNeedPush: true stores 1 and false stores 0.
     */
    public void setNeedPushFlag(boolean needPush) {
        this.needPush = needPush ? 1 : 0;
    }

    public String getNetwork() {
        return network;
    }

    public void setOnlineColor(int onlineColor) {
        this.onlineColor = onlineColor;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getNeedPush() {
        return needPush;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public int getOnlineColor() {
        return onlineColor;
    }
}
