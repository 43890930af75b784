/*
 * Reports whether the entitlement banner page is bundled in the app's assets.
 */
package com.callazo.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils {
    public static final String BANNER_ASSET = "entitlement_banner/index.html";

    private final Context _context;

    @Inject
    public AssetUtils(Context context) {
        _context = context;
    }

    /**
     * True when the entitlement banner's page ships in the assets.
     */
    public boolean evaluateBannerAvailability() {
        try {
            // Opening the asset is the existence test: an IOException, such as for a missing
            // asset, gives false. The stream is closed at once because only existence matters.
            InputStream stream = _context.getAssets().open(BANNER_ASSET);
            stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
