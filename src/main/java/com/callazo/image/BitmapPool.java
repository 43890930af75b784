package com.callazo.image;

import android.graphics.Bitmap;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The decoded bitmaps of the app: those in use, and spare ones kept for decoding the next image
 * into. Spares beyond MAX_SPARE_BYTES are recycled, oldest first.
 */
@Singleton
public class BitmapPool
{
    static final int MAX_SPARE_BYTES = 16 * 1024 * 1024;

    private final Set<Bitmap> _inUse = Collections.newSetFromMap(new IdentityHashMap<Bitmap, Boolean>());
    private final List<Bitmap> _spares = new ArrayList<Bitmap>();
    private int _spareBytes = 0;

    @Inject
    public BitmapPool()
    {
    }

    /**
     * Takes a spare with room for byteCount bytes, or returns null.
     */
    public synchronized Bitmap get(int byteCount)
    {
        for (int i = 0; i < _spares.size(); i++)
        {
            Bitmap spare = _spares.get(i);
            if (spare.getAllocationByteCount() >= byteCount)
            {
                _spares.remove(i);
                _spareBytes -= spare.getAllocationByteCount();
                _inUse.add(spare);
                return spare;
            }
        }
        return null;
    }

    /**
     * Records a new bitmap as in use.
     */
    public synchronized void track(Bitmap bitmap)
    {
        _inUse.add(bitmap);
    }

    /**
     * Takes back a bitmap that is no longer in use: it becomes a spare if it can be decoded into.
     */
    public synchronized void put(Bitmap bitmap)
    {
        _inUse.remove(bitmap);
        if (bitmap.isRecycled()) return;
        if (!bitmap.isMutable())
        {
            bitmap.recycle();
            return;
        }
        _spares.add(bitmap);
        _spareBytes += bitmap.getAllocationByteCount();
        while (_spareBytes > MAX_SPARE_BYTES)
        {
            Bitmap oldest = _spares.remove(0);
            _spareBytes -= oldest.getAllocationByteCount();
            oldest.recycle();
        }
    }

    /**
     * Recycles the spares and, when evenInUse, also the bitmaps still in use (their views must not
     * draw them again).
     */
    public synchronized void releaseResources(boolean evenInUse)
    {
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "BitmapPool releasing %d spares (%d bytes)%s", _spares.size(), _spareBytes,
                evenInUse ? String.format(" and %d in use", _inUse.size()) : "");
        for (Bitmap spare : _spares)
        {
            spare.recycle();
        }
        _spares.clear();
        _spareBytes = 0;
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
