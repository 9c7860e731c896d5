package com.weltedor.weltedor.model.status;

/**
 * Error the server reports in a response body: its code, header and message.
 */
public class ApiError {

    private int code;
    private String header;
    private String message;

    /**
     * No setters, so the values are fixed after construction.
     */
    public ApiError(int code, String header, String message) {
        this.code = code;
        this.header = header;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }
}
