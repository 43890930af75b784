/*
 * Maps volume ids to storage locations and relays media mount and unmount broadcasts as a signal
 * with no value. Only the "internal" id resolves, to the app's files directory; every other id
 * gives null.
 */
package com.callazo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Storage volumes by id; "internal" is the application's files directory. Media mount and
 * unmount broadcasts dispatch the storage-changed signal.
 */
@Singleton
public class StorageUtils {
    public static final String INTERNAL = "internal";

    private final Context _context;
    private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

    @Inject
    public StorageUtils(Context context, SignalFactory signalFactory) {
        _context = context;
        _storageChangedSignal = signalFactory.createSignal();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: data uri for the volume, and a filter without this data
        // scheme would match none of them.
        filter.addDataScheme("file");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // null is the only Void value, so handlers learn only that something changed and
                // must call getLocation again.
                _storageChangedSignal.dispatch(null);
            }
        }, filter);
    }

    /**
     * The location of the volume, or null when it is unknown or gone.
     */
    public StorageLocation getLocation(String volumeId) {
        // Existence is checked on every call, and a new StorageLocation is built each time.
        if (INTERNAL.equals(volumeId) && _context.getFilesDir().exists()) {
            return new StorageLocation(_context.getFilesDir());
        }
        return null;
    }

    public Signal<Void> getStorageChangedSignal() {
        return _storageChangedSignal;
    }
}
