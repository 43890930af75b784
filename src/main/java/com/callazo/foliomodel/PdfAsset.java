package com.callazo.foliomodel;

import android.net.Uri;

/**
 * One page of a PDF file; pageIndex counts from 0.
 */
public class PdfAsset extends Asset {
    public int pageIndex;

    public PdfAsset(Uri uri) {
        super(uri);
    }
}
