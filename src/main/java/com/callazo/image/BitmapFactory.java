package com.callazo.image;

import android.graphics.Bitmap;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.signal.Signal;
import com.callazo.utils.concurrent.BackgroundExecutor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decodes image files off the main thread into bitmaps that its pool tracks.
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
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
        {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Cannot decode image %s", path);
            return null;
        }
        _bitmapPool.track(bitmap);
        return new RefCountedBitmap(bitmap, _bitmapPool);
    }

    /**
     * When evenInUse, frees the bitmaps still shown; the pool keeps no others.
     */
    public void releaseResources(boolean evenInUse)
    {
        _bitmapPool.releaseResources(evenInUse);
    }
}
