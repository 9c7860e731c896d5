package com.weltedor.weltedor.model.response.dialog;

/**
 * Texts of a dialog the server describes.
 */
public interface DialogMessage {

    /**
     * Whether the dialog takes a custom style instead of the default one.
     */
    boolean useCustomStyle();

    String getTitle();

    String getMessage();

    String getNegativeButton();

    String getPositiveButton();
}
