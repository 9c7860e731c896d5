package com.weltedor.weltedor.model.request;

/**
 * Store of the profile being added; the add-profile screen holds one but reads nothing from it.
 */
public class ProfileStore {
}
