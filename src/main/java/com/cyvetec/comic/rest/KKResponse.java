package com.cyvetec.comic.rest;

/**
 * The HTTP side of a reply an RCallback accepted.
 */
public class KKResponse {

    private final int status;
    private final String url;

    public KKResponse(int status, String url) {
        this.status = status;
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
