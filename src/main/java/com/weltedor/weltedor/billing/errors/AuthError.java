/*
 * Wraps the cause of a sign-in failure; the subclass AuthCanceledError marks a user cancel.
 */
package com.weltedor.weltedor.billing.errors;

/**
 * Google sign-in failed.
 */
public class AuthError extends Exception {

    public AuthError(Throwable cause) {
        super(cause);
    }
}
