/*
 * Maps Android network info to one of four connection types, with the lower-case name as the
 * string form.
 */
package com.callazo.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public enum NetworkType {
    WIFI,
    MOBILE,
    ETHERNET,
    UNKNOWN;

    public static NetworkType getNetworkType(NetworkInfo networkInfo) {
        // No active network gives UNKNOWN, as does any type not listed below.
        if (networkInfo == null) {
            return UNKNOWN;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            default:
                return UNKNOWN;
        }
    }

    @Override
    public String toString() {
        // Locale.US keeps the lower-casing stable on locales with other case rules. Example: WIFI
        // becomes "wifi".
        return name().toLowerCase(Locale.US);
    }
}
