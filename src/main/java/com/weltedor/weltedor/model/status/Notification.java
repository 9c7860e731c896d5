/*
 * Server-sent notice parsed by Gson. It holds an action code, a header, a message, up to two
 * button labels, a url, and an optional payload of Android package entries.
 */
package com.weltedor.weltedor.model.status;

import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("act")
    private int action;
    @SerializedName("header")
    private String header;
    @SerializedName("msg")
    private String message;
    @SerializedName("button")
    private String button;
    @SerializedName("url")
    private String url;
    @SerializedName("button2")
    private String button2;
    @SerializedName("payload")
    private NotificationConfig payload;

    public Notification() {
        super();
    }

    public int getAction() {
        return action;
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }

    public String getButton() {
        return button;
    }

    public String getUrl() {
        return url;
    }

    public String getButton2() {
        return button2;
    }

    public NotificationConfig getPayload() {
        return payload;
    }

    /**
     * True only when payload, its android object and that object's package list are all non-null.
     * An empty package list still counts as a payload.
     */
    public boolean hasPayload() {
        return payload != null && payload.getAndroid() != null && payload.getAndroid().getRelevantPackages() != null;
    }
}
