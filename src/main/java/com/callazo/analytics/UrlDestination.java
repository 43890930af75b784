package com.callazo.analytics;

/**
 * Where a tracked url click was opened.
 */
public enum UrlDestination {
    IN_WEB_VIEWER,
    EXTERNAL
}
