package com.callazo.webview;

import android.view.MotionEvent;
import android.view.View;

import com.callazo.MainApplication;
import com.callazo.analytics.TrackerService;
import com.callazo.analytics.UrlDestination;
import com.callazo.content.overlays.web.WebOverlayView;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.WebviewOverlay;
import com.callazo.foliomodel.parser.OverlayType;
import com.callazo.folioview.gesture.OnGestureListener;
import com.callazo.utils.UriUtils;

import javax.inject.Inject;

/**
 * This Class handles preview gestures
 */
public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {
    final private DpsAbstractWebView _dpsWebView;

    @Inject
    TrackerService _trackerService;

    DpsWebViewGestureListener(DpsAbstractWebView webView) {
        this._dpsWebView = webView;
        // Injection in the constructor sets _trackerService before any gesture callback can run.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Return true if the web view is not visible.
     *
     * Otherwise returns whether user interaction is enabled.
     *
     */
    @Override
    public boolean onDown(MotionEvent event) {
        // Only web overlays report a tracking start. Other web views skip it.
        if (_dpsWebView instanceof WebOverlayView) {
            ((WebOverlayView) _dpsWebView).getTracker().trackStart(false);
        }
        // A hidden view always claims the down event. A visible one claims it only when user
        // interaction is enabled.
        return _dpsWebView.getVisibility() != View.VISIBLE || _dpsWebView.isUserInteractionEnabled();
    }

    /**
     * When the web view is not visible, the tap loads the content and is consumed.
     *
     * If the web view is visible the tap is not consumed.
     *
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        boolean consumeClick = false;
        // A hidden view consumes the tap whether or not loadContent succeeds.
        if (_dpsWebView.getVisibility() != View.VISIBLE) {
            consumeClick = true;
            // loadContent runs for every hidden view. Tracking happens only when it returns true
            // and the view is an overlay.
            if (_dpsWebView.loadContent() && _dpsWebView instanceof WebOverlayView) {
                final WebviewOverlay webviewOverlay = ((WebOverlayView) _dpsWebView).getFolioOverlay();
                // Only http uris are reported as URL clicks.
                if (UriUtils.isHttpUri(webviewOverlay.uri)) {
                    _trackerService.trackURLClicks(webviewOverlay.uri.toString(), UrlDestination.IN_WEB_VIEWER, webviewOverlay.id, OverlayType.WEBVIEW);
                }
            }
        }
        return consumeClick;
    }

    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D position) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", position.x, position.y);
        // The position is returned unchanged, so scrolling is never limited here.
        return position;
    }
}
