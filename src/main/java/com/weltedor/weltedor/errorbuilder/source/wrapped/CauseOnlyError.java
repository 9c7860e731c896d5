/*
 * Descriptor that wraps a throwable cause and supplies no text: getTitle and getMessage both
 * return null.
 */
package com.weltedor.weltedor.errorbuilder.source.wrapped;

import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;

public class CauseOnlyError extends ErrorDescriptor {

    public CauseOnlyError(Throwable cause) {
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
