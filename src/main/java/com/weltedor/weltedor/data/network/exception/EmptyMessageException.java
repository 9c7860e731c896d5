package com.weltedor.weltedor.data.network.exception;

import java.io.IOException;

/**
 * No connection, or an empty answer.
 */
public class EmptyMessageException extends IOException {
}
