/*
 * Descriptor that carries a Notification payload, exposed through getPayload and visible to
 * subclasses. On its own it returns a null title and message; ApiDataErrorDescriptor overrides
 * both to read text from the payload.
 */
package com.weltedor.weltedor.errorbuilder.source.data;

import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.errorbuilder.source.ErrorMarker;
import com.weltedor.weltedor.model.status.Notification;

public class DataErrorDescriptor extends ErrorDescriptor implements ErrorMarker {

    protected Notification payload;

    public DataErrorDescriptor(Notification payload) {
        this.payload = payload;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public Notification getPayload() {
        return payload;
    }
}
