package com.callazo.webview;

/**
 * This is the enumeration of destinations where gestures can go.
 */
public enum GestureTarget {
    /**
     * Declaration order sets ordinal(), so new targets belong at the end if ordinals are stored or
     * compared.
     */
    WEBVIEW,
    CENTRAL,
    UNKNOWN
}
