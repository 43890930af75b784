package com.callazo.debug.log;

/**
 * Log categories; each one is used as the android.util.Log tag.
 */
public enum DpsLogCategory {
    ACTIVITY,
    ANALYTICS,
    DATABASE,
    ENTITLEMENT,
    FOLIO_CONTROLLER,
    FOLIO_VIEW,
    FOLIO_VIEWMODEL,
    HTML,
    JS_BRIDGE,
    LIBRARY,
    MODEL,
    NETWORK,
    PDF,
    WEBVIEW
}
