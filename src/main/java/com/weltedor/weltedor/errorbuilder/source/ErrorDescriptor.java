/*
 * Base of the error descriptors: subclasses supply title and message, and the cause stays null
 * unless passed in.
 */
package com.weltedor.weltedor.errorbuilder.source;

public abstract class ErrorDescriptor {
    protected Throwable cause;

    public ErrorDescriptor(){}

    public ErrorDescriptor(Throwable cause) {
        this.cause = cause;
    }

    public abstract String getMessage();
    public abstract String getTitle();

    public Throwable getCause() {
        return cause;
    }
}
