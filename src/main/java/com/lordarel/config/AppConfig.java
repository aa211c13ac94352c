package com.lordarel.config;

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

    /** The backend's address: by default the stand-in in stubs/ on this machine. */
    public static String baseUrl = "http://localhost:8080";
    public static String fallbackBaseUrl = baseUrl;

    /** Written by the login and logout code. */
    public static boolean isExiting = false;
    public static boolean sessionExpired = false;
}
