package com.callazo.content.overlays.web;

import android.content.Context;
import android.view.View;

import com.callazo.MainApplication;
import com.callazo.analytics.TrackerService;
import com.callazo.content.delegates.ContentLifecycle;
import com.callazo.content.delegates.IContentLifecycle;
import com.callazo.content.delegates.IContentLifecycle.ReadyState;
import com.callazo.content.overlays.IOverlayView;
import com.callazo.foliomodel.WebviewOverlay;
import com.callazo.signal.SignalFactory;
import com.callazo.webview.DpsAbstractWebView;

import dagger.ObjectGraph;

/**
 * A web overlay of an article. It stays hidden until the user taps it; the tap loads its uri and
 * shows it.
 */
public class WebOverlayView extends DpsAbstractWebView implements IOverlayView
{
    /**
     * Reports the overlay's starts to the tracker.
     */
    public class Tracker
    {
        public void trackStart(boolean autoStart) {
            _trackerService.trackOverlayStart(_overlay.id, autoStart);
        }
    }

    private final WebviewOverlay _overlay;
    private final TrackerService _trackerService;
    private final Tracker _tracker = new Tracker();
    private boolean _loaded = false;

    /**
     * A hidden overlay has nothing to wait for, so it is ready to display from the start.
     */
    private final ContentLifecycle _lifecycle;

    public WebOverlayView(Context context, WebviewOverlay overlay) {
        super(context, overlay.id);
        _overlay = overlay;
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        _trackerService = graph.get(TrackerService.class);
        _lifecycle = new ContentLifecycle(this, graph.get(SignalFactory.class));
        _lifecycle.setReadyState(ReadyState.READY);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the overlay's uri and shows the view; false when it was already loaded.
     */
    @Override
    public boolean loadContent() {
        if (_loaded) {
            return false;
        }
        _loaded = true;
        loadUrl(_overlay.uri.toString());
        setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Once shown, the overlay takes the user's touches.
     */
    @Override
    public boolean isUserInteractionEnabled() {
        return true;
    }

    public WebviewOverlay getFolioOverlay() {
        return _overlay;
    }

    @Override
    public WebviewOverlay getData() {
        return _overlay;
    }

    public Tracker getTracker() {
        return _tracker;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }
}
