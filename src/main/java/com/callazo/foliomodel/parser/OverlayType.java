package com.callazo.foliomodel.parser;

/**
 * The overlay kinds of an article.
 */
public enum OverlayType {
    WEBVIEW
}
