/*
 * Checked exception whose message depends on the code passed in: codes 1, 2 and 3 all give
 * BODY_NULL, and any other code gives an empty message.
 */
package com.weltedor.weltedor.errorbuilder.source.wrapped;

public class BodyNullException extends Exception {

    public BodyNullException(int code) {
        super(messageForCode(code));
    }

    private static String messageForCode(int code) {
        switch (code) {
            case 3:
                return "BODY_NULL";
            case 2:
                return "BODY_NULL";
            case 1:
                return "BODY_NULL";
        }
        return "";
    }
}
