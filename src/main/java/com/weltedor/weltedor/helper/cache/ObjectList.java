package com.weltedor.weltedor.helper.cache;

/**
 * Cache of objects kept for the app's lifetime.
 */
public class ObjectList {

    /**
     * Holds nothing itself.
     */
    public ObjectList() {

    }
}
