/*
 * Holds a server-sent dialog text for the subscription screen and exposes it through
 * DialogMessage, so code that shows a DialogMessage can show it. Gson sets every field from the
 * JSON key named in its annotation, and the getters return the fields as read.
 */
package com.weltedor.weltedor.data.model.purchase;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.response.dialog.DialogMessage;

/**
 * A text the subscription screen shows: the warning before a purchase, or the help text.
 */
public class PurchaseInformation implements DialogMessage {

    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;
    @SerializedName("positiveButton")
    private String positiveButton;
    @SerializedName("negativeButton")
    private String negativeButton;
    /**
     * Returned by useCustomStyle; an absent key reads as false.
     */
    @SerializedName("customStyle")
    private boolean customStyle;
    /**
     * enabled and firstPurchaseOnly are not part of DialogMessage; callers read them directly. A
     * text sent without "enabled" reports false.
     */
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("firstPurchaseOnly")
    private boolean firstPurchaseOnly;

    @Override
    public boolean useCustomStyle() {
        return customStyle;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getNegativeButton() {
        return negativeButton;
    }

    @Override
    public String getPositiveButton() {
        return positiveButton;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFirstPurchaseOnly() {
        return firstPurchaseOnly;
    }
}
