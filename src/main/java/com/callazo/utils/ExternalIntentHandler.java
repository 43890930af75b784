/*
 * Opens uris in other applications with ACTION_VIEW intents, started from the injected context. It
 * first checks that some activity resolves the intent. Each successful hand-off is recorded with
 * TrackerService as an external URL click.
 */
package com.callazo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callazo.analytics.TrackerService;
import com.callazo.analytics.UrlDestination;
import com.callazo.foliomodel.parser.OverlayType;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands uris to other applications with ACTION_VIEW.
 */
@Singleton
public class ExternalIntentHandler {
    private final Context _context;
    private final TrackerService _trackerService;

    @Inject
    public ExternalIntentHandler(Context context, TrackerService trackerService) {
        _context = context;
        _trackerService = trackerService;
    }

    public boolean canHandleUri(Uri uri) {
        // resolveActivity returns null when no installed activity can view the uri.
        return createIntent(uri).resolveActivity(_context.getPackageManager()) != null;
    }

    /**
     * Starts the activity that views the uri and tracks the click; false when none can.
     */
    public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType) {
        if (!canHandleUri(uri)) {
            return false;
        }
        // Started before tracking, so a click is recorded only when startActivity returns without
        // throwing.
        _context.startActivity(createIntent(uri));
        _trackerService.trackURLClicks(uri.toString(), UrlDestination.EXTERNAL, overlayId, overlayType);
        return true;
    }

    private Intent createIntent(Uri uri) {
        // NEW_TASK is needed because the injected context may not be an activity, and Android
        // requires this flag to start an activity from a non-activity context.
        return new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
