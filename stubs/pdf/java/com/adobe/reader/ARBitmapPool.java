/*
 * Plain stand-in for the outside PDF renderer library, which cannot be had here. It has no native
 * code: only the members that the app's TetraPdfLibrary and TetraPdfDocument call.
 */
package com.adobe.reader;

import android.util.Log;

/**
 * Stand-in for the library's pool of page bitmaps; the stand-in renders each page into a new
 * bitmap and keeps none. It counts the documents handed out since the last release.
 */
public class ARBitmapPool
{
    private static final String TAG = "PdfStandIn";

    private int _documentCount = 0;

    public synchronized void onNewPDFDocument()
    {
        _documentCount++;
    }

    public synchronized void releaseResource()
    {
        Log.d(TAG, String.format("Releasing after %d document requests", _documentCount));
        _documentCount = 0;
    }
}
