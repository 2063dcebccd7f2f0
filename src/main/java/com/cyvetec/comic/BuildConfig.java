package com.cyvetec.comic;

/**
 * Written by hand: the project is built with Maven, so no Gradle plugin generates this class.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
