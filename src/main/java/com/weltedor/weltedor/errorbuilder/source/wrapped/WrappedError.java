/*
 * NullErrorDescriptor subtype holding a cause, with no added behaviour, so its title and message
 * are null.
 */
package com.weltedor.weltedor.errorbuilder.source.wrapped;

import com.weltedor.weltedor.errorbuilder.source.NullErrorDescriptor;

public class WrappedError extends NullErrorDescriptor {

    public WrappedError(Throwable cause) {
        super(cause);
    }
}
