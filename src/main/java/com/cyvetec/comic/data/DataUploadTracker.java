package com.cyvetec.comic.data;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which keys were already reported, so each one is reported once for the life of the
 * tracker.
 */
public class DataUploadTracker<T> {

    private final Set<T> uploaded = new HashSet<T>();

    public boolean shouldUpload(T key) {
        return !uploaded.contains(key);
    }

    public void upload(T key) {
        uploaded.add(key);
    }
}
