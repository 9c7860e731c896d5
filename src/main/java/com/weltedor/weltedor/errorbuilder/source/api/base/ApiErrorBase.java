/*
 * Concrete base for API descriptors that returns a null title and message; subclasses override
 * both to supply text.
 */
package com.weltedor.weltedor.errorbuilder.source.api.base;

import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;

public class ApiErrorBase extends ErrorDescriptor {

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
