/*
 * Empty interface implemented by ApiErrorDescriptor and DataErrorDescriptor, usable in instanceof
 * checks.
 */
package com.weltedor.weltedor.errorbuilder.source;

public interface ErrorMarker {
}
