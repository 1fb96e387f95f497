package com.welberex.beholder2.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.welberex.beholder2.free";
    public final static String BUILD_TYPE = "release";
    public final static int VERSION_CODE = 16102;
    public final static String VERSION_NAME = "1.7.16102";
}
