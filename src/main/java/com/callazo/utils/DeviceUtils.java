/*
 * Reads the device's identity, the application's id and version, and the current orientation from
 * Android system services. It also sets an activity's requested orientation from a folio's
 * supported orientations. Each getter queries the system on every call, and nothing is cached.
 */
package com.callazo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.SupportedOrientations;
import com.callazo.model.Orientation;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Identity, version and orientation of the device and the application.
 */
@Singleton
public class DeviceUtils {
    private final Context _context;

    @Inject
    public DeviceUtils(Context context) {
        _context = context;
    }

    public String getDeviceId() {
        // The ANDROID_ID value from secure settings.
        return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceName() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getApplicationId() {
        return _context.getPackageName();
    }

    public String getMarketingVersion() {
        try {
            // The versionName of this app's own package. A NameNotFoundException is logged and
            // gives null.
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.e(DpsLogCategory.ACTIVITY, e);
            return null;
        }
    }

    public Orientation getCurrentOrientation() {
        // Any configuration that is not landscape, including an undefined one, is reported as
        // portrait.
        return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * Locks the activity to the folio's orientation; useSensor allows both directions of it.
     */
    public void setRequestedOrientation(Activity activity, SupportedOrientations orientations, boolean useSensor) {
        int requested;
        if (orientations == SupportedOrientations.PORTRAIT_ONLY) {
            // The sensor variant allows both portrait directions; the plain one fixes the normal
            // upright one.
            requested = useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientations == SupportedOrientations.LANDSCAPE_ONLY) {
            requested = useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            // Any other value, including null, allows every orientation. useSensor makes the
            // sensor decide, while UNSPECIFIED leaves the choice to the system.
            requested = useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        activity.setRequestedOrientation(requested);
    }
}
