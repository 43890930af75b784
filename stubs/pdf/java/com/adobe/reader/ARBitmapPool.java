/*
 * Plain stand-in for the outside PDF renderer library, which cannot be had here. It has no native
 * code: only the members that the app's TetraPdfLibrary and TetraPdfDocument call.
 */
package com.adobe.reader;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The page bitmaps that PageView renders into: pages whose render was dropped come back as spares
 * for the next page of the same size. It also counts the documents handed out since the last
 * release.
 */
public class ARBitmapPool
{
    private static final String TAG = "PdfStandIn";

    private final List<Bitmap> _spares = new ArrayList<Bitmap>();
    private int _documentCount = 0;

    public synchronized void onNewPDFDocument()
    {
        _documentCount++;
    }

    synchronized Bitmap obtain(int width, int height)
    {
        for (int i = 0; i < _spares.size(); i++)
        {
            Bitmap spare = _spares.get(i);
            if (spare.getWidth() == width && spare.getHeight() == height)
            {
                return _spares.remove(i);
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    synchronized void recycle(Bitmap bitmap)
    {
        _spares.add(bitmap);
    }

    synchronized void trim()
    {
        for (Bitmap spare : _spares)
        {
            spare.recycle();
        }
        _spares.clear();
    }

    public synchronized void releaseResource()
    {
        Log.d(TAG, String.format("Releasing the page bitmaps after %d document requests", _documentCount));
        _documentCount = 0;
        trim();
    }
}
