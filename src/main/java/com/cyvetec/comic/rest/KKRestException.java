package com.cyvetec.comic.rest;

/**
 * Failure of a JsonCallback call: an HTTP status, or 0 with the cause when no reply came.
 */
public class KKRestException extends Exception {

    private final int code;

    public KKRestException(int code, String message) {
        super(message);
        this.code = code;
    }

    public KKRestException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
