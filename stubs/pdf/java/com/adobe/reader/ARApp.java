/*
 * Plain stand-in for the outside PDF renderer library, which cannot be had here. It has no native
 * code: only the members that the app's TetraPdfLibrary and TetraPdfDocument call.
 */
package com.adobe.reader;

import android.content.Context;

/**
 * Stand-in for the library's process-wide state: its pool of page bitmaps.
 */
public class ARApp
{
    private static ARBitmapPool _bitmapPool = null;

    public static synchronized void init(Context context)
    {
        if (_bitmapPool == null) _bitmapPool = new ARBitmapPool();
    }

    public static synchronized ARBitmapPool getBitmapPool()
    {
        return _bitmapPool;
    }
}
