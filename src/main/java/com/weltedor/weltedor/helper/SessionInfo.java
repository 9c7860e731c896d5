/*
 * Holds the signed-in user's id, name and license expiry, plus a DeviceInfo used to build a
 * diagnostic text. update merges a server response and keeps old values for fields that come back
 * empty, and isLoggedIn requires both id and name to be set.
 */
package com.weltedor.weltedor.helper;

import com.weltedor.weltedor.model.user.UserResponse;

public class SessionInfo {

    DeviceInfo deviceInfo;
    /**
     * -1 and "UNKNOWN" mark the logged-out state that isLoggedIn checks.
     */
    private int userId = -1;
    private String userName = "UNKNOWN";
    private long timestamp = 0;

    public SessionInfo() {

    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void update(UserResponse userResponse) {
        // A zero id, a null or empty hash and a missing license each leave the current value
        // unchanged, so a partial response never clears known data.
        if (userResponse.getUserId() != 0) {
            userId = userResponse.getUserId();
        }

        if (userResponse.getUhash() != null && !userResponse.getUhash().isEmpty()) {
            userName = userResponse.getUhash();
        }

        if (userResponse.getLicense() != null) {
            timestamp = userResponse.getLicense().getExpires();
        }
    }

    public String getUserName() {
        return userName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Needs deviceInfo set, as CachedSessionInfo.populate does.
     */
    public String describe() {

        StringBuilder builder = new StringBuilder();

        // app
        builder.append("version: ").append(deviceInfo.getVersionName()).append("\n");
        builder.append("version code: ").append(22).append("\n");
        builder.append("buildType: ").append(deviceInfo.getBuildType()).append("\n");

        // user
        builder.append("userId: ").append(userId).append("\n");

        builder.append("lang: ").append(deviceInfo.getLanguage()).append("\n");
        builder.append("firstLang: ").append(deviceInfo.getLocaleTag()).append("\n");

        // Only whether a token exists is written: true when it differs from "UNKNOWN". The token
        // itself is not written.
        builder.append("pushToken: ")
                .append(!deviceInfo.getPushToken().equals("UNKNOWN"))
                .append("\n");

        builder.append("subscription: ").append(deviceInfo.getSubscription())
                .append("\n");

        builder.append("sb: ").append(-1);

        return builder.toString();
    }

    public boolean isLoggedIn() {
        return userId != -1 && !userName.equals("UNKNOWN");
    }
}
