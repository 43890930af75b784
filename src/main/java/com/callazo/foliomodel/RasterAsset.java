package com.callazo.foliomodel;

import android.net.Uri;

/**
 * An image file (png, jpg...).
 */
public class RasterAsset extends Asset {
    public RasterAsset(Uri uri) {
        super(uri);
    }
}
