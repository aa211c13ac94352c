package com.lordarel;

/**
 * Build constants. DEBUG and ENABLE_LOG are both off for this release build.
 */
public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lordarel";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "Yingyongbao";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.2";
    public static final boolean ENABLE_LOG = false;

}
