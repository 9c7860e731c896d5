package com.weltedor.weltedor.ui.options.status;

/**
 * Base of the subscription screen's process-wide helpers.
 */
public class SingletonBase {

    /**
     * Holds nothing itself.
     */
    public SingletonBase() {

    }
}
