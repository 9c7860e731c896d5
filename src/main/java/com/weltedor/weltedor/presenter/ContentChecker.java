/*
 * Asked by ResultCallback whether content exists; the answer decides whether an error can be
 * cancelled.
 */
package com.weltedor.weltedor.presenter;

public interface ContentChecker {
    boolean isContentAvailable();
}
