package com.lordarel.util;

import android.app.Activity;
import android.webkit.CookieManager;

/**
 * Lets the WebView keep a third-party page's login session.
 */
public class WebHelper {
    public static void prepareForUrl(Activity activity, String url) {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
