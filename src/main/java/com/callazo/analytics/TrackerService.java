/*
 * Each public track method puts its named variables into an insertion-ordered map and hands it,
 * with the event type, to track. track writes a log record under the analytics category only if
 * the enabled flag read at that moment is true. The flag defaults to true; setTrackerEnabled
 * writes it and tells listeners on the signal. The purchase and custom methods share one helper
 * for the screen, stack and ten custom variables.
 */
package com.callazo.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.parser.OverlayType;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Records analytics events with their variables to the log while tracking is enabled. The enabled
 * flag is kept in the shared preferences, so it survives restarts.
 */
@Singleton
public class TrackerService
{
    private static final String PREFERENCES_NAME = "tracker";
    private static final String KEY_ENABLED = "trackerEnabled";

    private final SharedPreferences _preferences;
    private final SignalFactory.SignalImpl<Boolean> _trackerEnabledSignal;

    @Inject
    TrackerService(Context context, SignalFactory signalFactory) {
        // MODE_PRIVATE keeps the "tracker" preferences file readable by this app only.
        _preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        _trackerEnabledSignal = signalFactory.createSignal();
    }

    public boolean getTrackerEnabled() {
        // A key that was never written reads as true, so tracking is on until someone turns it
        // off.
        return _preferences.getBoolean(KEY_ENABLED, true);
    }

    /**
     * Stores the flag and dispatches it on the enabled signal.
     */
    public void setTrackerEnabled(boolean enabled) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getTrackerEnabled call right after already sees the new value.
        _preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
        // Dispatched after the store, so handlers that read getTrackerEnabled get the new value.
        // It fires even when the value did not change.
        _trackerEnabledSignal.dispatch(enabled);
    }

    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledSignal;
    }

    public void trackURLClicks(String url, UrlDestination destination, String overlayId, OverlayType overlayType) {
        // LinkedHashMap keeps insertion order, so the logged record lists variables in the order
        // they are put. Null arguments stay in the map as null entries.
        Map<String, Object> variables = new LinkedHashMap<String, Object>();
        variables.put("url", url);
        variables.put("destination", destination);
        variables.put("overlayId", overlayId);
        variables.put("overlayType", overlayType);
        track(TrackEventType.URL_CLICK, variables);
    }

    public void trackOverlayStart(String overlayId, boolean autoStart) {
        Map<String, Object> variables = new LinkedHashMap<String, Object>();
        variables.put("overlayId", overlayId);
        // Overlay starts are always reported with the WEBVIEW overlay type, whatever overlay
        // started.
        variables.put("overlayType", OverlayType.WEBVIEW);
        variables.put("autoStart", autoStart);
        track(TrackEventType.OVERLAY_START, variables);
    }

    /**
     * The event type comes from the caller; this method only fixes which variables are attached. A
     * null purchaseType, as PurchaseType.fromString returns for unknown names, is logged as null.
     */
    public void trackFolioPurchaseExtra(TrackEventType eventType, PurchaseType purchaseType, String productId,
            String folioTitle, String folioManifestId, String purchasePrice, String orderId, String storeName,
            String screenId, String stackId, String stackTitle,
            String customVariable1, String customVariable2, String customVariable3, String customVariable4,
            String customVariable5, String customVariable6, String customVariable7, String customVariable8,
            String customVariable9, String customVariable10) {
        Map<String, Object> variables = new LinkedHashMap<String, Object>();
        variables.put("purchaseType", purchaseType);
        variables.put("productId", productId);
        variables.put("folioTitle", folioTitle);
        variables.put("folioManifestId", folioManifestId);
        variables.put("purchasePrice", purchasePrice);
        variables.put("orderId", orderId);
        variables.put("storeName", storeName);
        // The purchase fields go in first and the screen, stack and custom variables after, which
        // sets their order in the record.
        putScreenAndCustomVariables(variables, screenId, stackId, stackTitle, customVariable1, customVariable2,
                customVariable3, customVariable4, customVariable5, customVariable6, customVariable7, customVariable8,
                customVariable9, customVariable10);
        track(eventType, variables);
    }

    public void trackCustom(TrackEventType eventType, String productId, String folioManifestId, String purchasePrice,
            String screenId, String stackId, String stackTitle,
            String customVariable1, String customVariable2, String customVariable3, String customVariable4,
            String customVariable5, String customVariable6, String customVariable7, String customVariable8,
            String customVariable9, String customVariable10) {
        Map<String, Object> variables = new LinkedHashMap<String, Object>();
        variables.put("productId", productId);
        variables.put("folioManifestId", folioManifestId);
        variables.put("purchasePrice", purchasePrice);
        putScreenAndCustomVariables(variables, screenId, stackId, stackTitle, customVariable1, customVariable2,
                customVariable3, customVariable4, customVariable5, customVariable6, customVariable7, customVariable8,
                customVariable9, customVariable10);
        track(eventType, variables);
    }

    private static void putScreenAndCustomVariables(Map<String, Object> variables, String screenId, String stackId,
            String stackTitle, String... customVariables) {
        variables.put("screenId", screenId);
        variables.put("stackId", stackId);
        variables.put("stackTitle", stackTitle);
        for (int i = 0; i < customVariables.length; i++) {
            // Keys are numbered from 1: customVariables[0] becomes "customVariable1" and
            // customVariables[9] becomes "customVariable10".
            variables.put("customVariable" + (i + 1), customVariables[i]);
        }
    }

    /**
     * Writes one record per event, or nothing while tracking is disabled.
     */
    private void track(TrackEventType eventType, Map<String, Object> variables) {
        // The flag is read per event, so turning tracking off affects the very next event. The
        // callers still build their maps even when nothing is logged.
        if (getTrackerEnabled()) {
            // The map prints through its toString in insertion order, for example "{overlayId=...,
            // overlayType=WEBVIEW, autoStart=true}".
            DpsLog.i(DpsLogCategory.ANALYTICS, "Track %s %s", eventType, variables);
        }
    }
}
