package com.callazo.image;

import android.graphics.Bitmap;

/**
 * A bitmap with one reference, held by whoever received it; its release hands the bitmap back to
 * its pool, or recycles it when it has none. A further release does nothing.
 */
public class RefCountedBitmap
{
    private final Bitmap _bitmap;
    private final BitmapPool _bitmapPool;
    private int _refCount = 1;

    /**
     * @param bitmapPool the pool that takes the bitmap back, or null to recycle it.
     */
    public RefCountedBitmap(Bitmap bitmap, BitmapPool bitmapPool)
    {
        _bitmap = bitmap;
        _bitmapPool = bitmapPool;
    }

    public Bitmap getBitmap()
    {
        return _bitmap;
    }

    public void release()
    {
        boolean free;
        synchronized (this)
        {
            free = --_refCount == 0;
        }
        if (free)
        {
            if (_bitmapPool != null) _bitmapPool.put(_bitmap);
            else _bitmap.recycle();
        }
    }
}
