package com.callazo.utils;

import android.net.Uri;

/**
 * Scheme checks for links.
 */
public final class UriUtils {
    private UriUtils() {
    }

    public static boolean isHttpUri(Uri uri) {
        return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * An http(s) uri resolves only while online; any other uri with a scheme always does.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        return !isHttpUri(uri) || networkUtils.isOnline();
    }
}
