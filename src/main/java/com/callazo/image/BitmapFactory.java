package com.callazo.image;

import android.graphics.Bitmap;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.signal.Signal;
import com.callazo.utils.concurrent.BackgroundExecutor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decodes image files off the main thread into pooled bitmaps.
 */
@Singleton
public class BitmapFactory
{
    @Inject BitmapPool _bitmapPool;
    @Inject BackgroundExecutor _executor;

    @Inject
    public BitmapFactory()
    {
    }

    /**
     * Decodes the file on a background thread, scaled down by a power of two while it stays at
     * least maxWidth x maxHeight (0 keeps the natural size). The handler gets the bitmap on that
     * thread, holding its one reference, or null when the file could not be decoded.
     */
    public void decodeAsync(final String path, final int maxWidth, final int maxHeight, final Signal.Handler<RefCountedBitmap> handler)
    {
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                handler.onDispatch(decode(path, maxWidth, maxHeight));
            }
        });
    }

    private RefCountedBitmap decode(String path, int maxWidth, int maxHeight)
    {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Cannot decode image %s", path);
            return null;
        }

        int sampleSize = 1;
        while (maxWidth > 0 && maxHeight > 0
                && options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight)
        {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inMutable = true;
        Bitmap reusable = _bitmapPool.get((options.outWidth / sampleSize) * (options.outHeight / sampleSize) * 4);
        options.inBitmap = reusable;

        Bitmap bitmap;
        try
        {
            bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        }
        catch (IllegalArgumentException e)
        {
            // The spare does not suit this image's format: decode into a new bitmap.
            options.inBitmap = null;
            bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        }
        if (reusable != null && reusable != bitmap)
        {
            _bitmapPool.put(reusable);
        }
        if (bitmap == null)
        {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Cannot decode image %s", path);
            return null;
        }
        _bitmapPool.track(bitmap);
        return new RefCountedBitmap(bitmap, _bitmapPool);
    }

    /**
     * Frees the spare bitmaps, and when evenInUse also those still shown.
     */
    public void releaseResources(boolean evenInUse)
    {
        _bitmapPool.releaseResources(evenInUse);
    }
}
