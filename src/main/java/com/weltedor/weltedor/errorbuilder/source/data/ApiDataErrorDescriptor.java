/*
 * Shows a notification found in a response body. The title is the notification header and the
 * message is its message, both read from the inherited payload.
 */
package com.weltedor.weltedor.errorbuilder.source.data;

import com.weltedor.weltedor.model.status.Notification;

public class ApiDataErrorDescriptor extends DataErrorDescriptor {

    public ApiDataErrorDescriptor(Notification notification) {
        super(notification);
    }

    @Override
    public String getMessage() {
        return payload.getMessage();
    }

    @Override
    public String getTitle() {
        return payload.getHeader();
    }
}
