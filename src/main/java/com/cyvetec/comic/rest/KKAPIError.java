package com.cyvetec.comic.rest;

/**
 * Why a KKCallback call failed: the HTTP status, or 0 when no reply came.
 */
public class KKAPIError {

    private final int code;
    private final String message;

    public KKAPIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
