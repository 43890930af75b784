package com.callazo.image;

import android.graphics.Bitmap;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The decoded bitmaps of the app that are in use; a bitmap handed back is recycled.
 */
@Singleton
public class BitmapPool
{
    private final Set<Bitmap> _inUse = Collections.newSetFromMap(new IdentityHashMap<Bitmap, Boolean>());

    @Inject
    public BitmapPool()
    {
    }

    /**
     * Records a new bitmap as in use.
     */
    public synchronized void track(Bitmap bitmap)
    {
        _inUse.add(bitmap);
    }

    /**
     * Takes back a bitmap that is no longer in use and recycles it.
     */
    public synchronized void put(Bitmap bitmap)
    {
        _inUse.remove(bitmap);
        bitmap.recycle();
    }

    /**
     * When evenInUse, recycles the bitmaps still in use (their views must not draw them again).
     */
    public synchronized void releaseResources(boolean evenInUse)
    {
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "BitmapPool releasing%s", evenInUse ? String.format(" %d in use", _inUse.size()) : " nothing");
        if (evenInUse)
        {
            for (Bitmap bitmap : _inUse)
            {
                bitmap.recycle();
            }
            _inUse.clear();
        }
    }
}
