package com.cyvetec.comic.rest;

import com.cyvetec.comic.util.RetrofitErrorUtil;

/**
 * Why an RCallback call failed: an HTTP status or envelope code, or 0 when no reply came.
 */
public class KKResponseError {

    private final int code;
    private final String errorMessage;

    public KKResponseError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public KKResponseError(int code) {
        this(code, RetrofitErrorUtil.IERROR_TYPE.getMessage(code));
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
