package com.cyvetec.comic.data;

/**
 * Receives the result of a load or write that runs off the calling thread.
 */
public interface OnResultCallback<T> {
    void onResult(T result);
}
