/*
 * Descriptor that keeps only a cause; its title and message are both null.
 */
package com.weltedor.weltedor.errorbuilder.source;

public class NullErrorDescriptor extends ErrorDescriptor {
    public NullErrorDescriptor(Throwable cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
