package com.weltedor.weltedor.billing.errors;

/**
 * The user cancelled Google sign-in.
 */
public class AuthCanceledError extends AuthError {

    /**
     * A subclass of AuthError, so catch it first to tell cancellation apart.
     */
    public AuthCanceledError(Throwable cause) {
        super(cause);
    }
}
