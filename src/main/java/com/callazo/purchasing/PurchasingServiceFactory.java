package com.callazo.purchasing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Offers purchasing only on a device with an app store, found as an app that opens market links.
 */
@Singleton
public class PurchasingServiceFactory
{
    private final Context _context;
    private PurchasingService _purchasingService = null;

    @Inject
    PurchasingServiceFactory(Context context)
    {
        _context = context;
    }

    /**
     * @return the PurchasingService, or null when no store is installed
     */
    public synchronized PurchasingService getPurchasingService()
    {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _context.getPackageName()));
        if (_context.getPackageManager().resolveActivity(storeIntent, 0) == null) {
            return null;
        }
        if (_purchasingService == null) {
            _purchasingService = new PurchasingService();
        }
        return _purchasingService;
    }
}
