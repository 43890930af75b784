package com.callazo.foliomodel;

import android.net.Uri;

/**
 * A file of a folio that content is made from, addressed by its resolved uri.
 */
public abstract class Asset {
    public final Uri uri;

    protected Asset(Uri uri) {
        this.uri = uri;
    }
}
