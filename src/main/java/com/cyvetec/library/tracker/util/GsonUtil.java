package com.cyvetec.library.tracker.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Serialises tracker models with their field names as they stand; null fields are left out.
 */
public final class GsonUtil {

    private static final Gson NORMAL_GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            .create();

    private GsonUtil() {
    }

    public static String toNormalJson(Object object) {
        return NORMAL_GSON.toJson(object);
    }
}
