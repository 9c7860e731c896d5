/*
 * Abstract base that implements TaskCallback without bodies, so concrete subclasses must still
 * supply both methods.
 */
package com.weltedor.weltedor.ui.common.callback;

public abstract class CallbackAdapter implements TaskCallback {
}
