/*
 * Holds one shared Gson, built once, for all of the app's JSON. fromJson turns any parse failure
 * into null, printing the trace in debug builds.
 */
package com.cyvetec.comic.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

/**
 * The app's Gson. Fields marked @Expose(serialize = false) are left out of the JSON it writes.
 */
public final class GsonUtil {
    private static final Gson gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new SerializationExclusion())
            .create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null for empty or malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class SerializationExclusion implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose expose = f.getAnnotation(Expose.class);
            // Only serialize = false excludes a field, so fields without @Expose are written; the
            // strategy applies to serialization alone, so excluded fields are still read from
            // JSON.
            return expose != null && !expose.serialize();
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No type is excluded as a whole.
            return false;
        }
    }
}
