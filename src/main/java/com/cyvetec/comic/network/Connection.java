/*
 * Builds one HTTP request from a URL and two flags, runs it through request, and maps the outcome
 * to NetworkError: OK for a 2xx reply read to its end, HTTP_ERROR for any other status, IO_ERROR
 * for any IOException. connect and download share that one path and differ only in whether the
 * body is written to a file.
 */
package com.cyvetec.comic.network;

import com.cyvetec.comic.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain HTTP request outside the REST clients: monitor pings and resource package downloads.
 * Every call blocks the calling thread until the reply has been read.
 */
public class Connection {

    private static final String TAG = "Connection";
    private static final int TIMEOUT_MILLIS = 15000;

    public enum NetworkError {
        OK,
        HTTP_ERROR,
        IO_ERROR
    }

    private final String url;
    private boolean getMethod = true;
    private boolean cacheEnabled;
    private boolean synchronous = true;

    public Connection(String url) {
        this.url = url;
    }

    /**
     * GET when true, else a POST with an empty body.
     */
    public void setGetMethod(boolean getMethod) {
        this.getMethod = getMethod;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    /**
     * Sends the request and drops the reply body.
     */
    public NetworkError connect() {
        return request(null);
    }

    /**
     * Saves the reply body into the file, which is replaced.
     */
    public NetworkError download(File file) {
        return request(file);
    }

    private NetworkError request(File target) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(cacheEnabled);
            // download always sends GET; a POST is sent only by connect after setGetMethod(false).
            connection.setRequestMethod(getMethod || target != null ? "GET" : "POST");
            int code = connection.getResponseCode();
            // Only 200 to 299 count as success, so a 304 or a 404 returns HTTP_ERROR before any
            // body is read.
            if (code < 200 || code >= 300) {
                LogUtil.logWithTag(TAG, "HTTP " + code + " " + url);
                return NetworkError.HTTP_ERROR;
            }
            InputStream in = connection.getInputStream();
            // FileOutputStream truncates an existing file, which is why download replaces it.
            OutputStream out = target == null ? null : new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // With no target the body is still read to the end of the stream and discarded, so
                // connect reports OK only after the whole reply has arrived.
                while ((read = in.read(buffer)) != -1) {
                    if (out != null) {
                        out.write(buffer, 0, read);
                    }
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            return NetworkError.OK;
        } catch (IOException e) {
            LogUtil.logWithTag(TAG, "failed " + url + " " + e);
            return NetworkError.IO_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
