/*
 * Adapts one FileDownloader connection to a single OkHttp call on the client it is given. Headers
 * and the method collect in a request builder until execute() sends the request and keeps the
 * response. The response code, headers and body stream are then read from that response, and
 * ending() closes the body and drops it. Reading the code or the stream before execute(), or after
 * ending(), throws an IOException through executed().
 */
package com.cyvetec.comic.distribution;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * FileDownloader's connection made over the download OkHttpClient, so that every download goes
 * through its interceptors (User-Agent, CDN profiling).
 */
class OkHttpConnection implements FileDownloadConnection {
    private final OkHttpClient client;
    private final Request.Builder requestBuilder;
    private Response response;

    OkHttpConnection(OkHttpClient client, String url) {
        this.client = client;
        this.requestBuilder = new Request.Builder().url(url);
    }

    @Override
    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    @Override
    public boolean dispatchAddResumeOffset(String etag, long offset) {
        // Returning false leaves the resume offset to FileDownloader, which then sets its own
        // range through addHeader.
        return false;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return executed().body().byteStream();
    }

    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        // Builds a throwaway request from the builder, so the result shows the headers added so
        // far.
        return requestBuilder.build().headers().toMultimap();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public String getResponseHeaderField(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public boolean setRequestMethod(String method) {
        requestBuilder.method(method, null);
        return true;
    }

    @Override
    public void execute() throws IOException {
        response = client.newCall(requestBuilder.build()).execute();
    }

    @Override
    public int getResponseCode() throws IOException {
        return executed().code();
    }

    @Override
    public void ending() {
        // Closing the body releases the call's connection. Clearing response makes the header
        // getters return null afterwards, and makes the code and stream getters throw.
        if (response != null && response.body() != null) {
            response.body().close();
        }
        response = null;
    }

    private Response executed() throws IOException {
        if (response == null) {
            throw new IOException("the request is not executed.");
        }
        return response;
    }
}
