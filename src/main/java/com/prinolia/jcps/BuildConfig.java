package com.prinolia.jcps;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.prinolia.jcps";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1006;
    public static final String VERSION_NAME = "1.0.6";
}
