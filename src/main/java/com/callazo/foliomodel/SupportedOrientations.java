package com.callazo.foliomodel;

/**
 * The device orientations a folio can be displayed in.
 */
public enum SupportedOrientations {
    NONE,
    PORTRAIT_ONLY,
    LANDSCAPE_ONLY,
    BOTH
}
