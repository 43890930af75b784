package com.callazo.foliomodel;

import android.net.Uri;

/**
 * A web overlay of an article: its id (for analytics) and the uri it loads.
 */
public class WebviewOverlay {
    public String id;
    public Uri uri;
}
