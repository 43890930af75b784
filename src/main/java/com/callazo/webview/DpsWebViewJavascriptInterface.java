package com.callazo.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.callazo.MainApplication;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.parser.OverlayType;
import com.callazo.folioview.controller.NavigationController;
import com.callazo.utils.ExternalIntentHandler;
import com.callazo.utils.UriUtils;
import com.callazo.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

/**
 * The Adobe Digital Publishing Suite (DPS) uses this class to communicate with the JavaScript side of the web
 * overlays. For example, suppose a web overlay JavaScript triggers a mouse event. This class allows this event to be
 * relayed to DPS.
 *
 * The developer does not need to access to this class or any of its methods.
 */
public class DpsWebViewJavascriptInterface
{
    @Inject
    NavigationController _navigationController;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    ThreadUtils _threadUtils;

    private String _webOverlayId;

    private JavascriptEventHandler _handler;

    /**
     * Constructor
     * @param handler to receive Javascript Events as they happen.
     * @param webOverlayId id of the web overlay, used for analytics.
     */
    public DpsWebViewJavascriptInterface(JavascriptEventHandler handler, String webOverlayId) {
        super();
        // Injection runs before the null check, so it happens even when the constructor then
        // throws.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Rejecting a null handler lets jsEvent and api15CanScroll call it without checks.
        // webOverlayId may be null.
        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    /**
     * Handles a url opened in a new window. navto:// and goto:// uris are handed to the
     * {@link com.callazo.folioview.controller.NavigationController} on the UI thread, file and http
     * uris are handled by the navigation controller, anything else goes to the external intent handler.
     */
    @JavascriptInterface
    public void openInNewWindow(final String url) {
        // Null or empty urls are ignored without logging.
        if (!Strings.isNullOrEmpty(url)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", url);
            final Uri uri = Uri.parse(url);
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                // JavaScript bridge calls arrive on a WebView background thread, so navigation is
                // posted to the UI thread.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleNavToUri(uri);
                    }
                });
            } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleGoToUri(uri);
                    }
                });
            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // Unlike the navto and goto branches, this branch calls handleUri directly on the
                // calling thread.
                _navigationController.handleUri(uri, true);
            } else if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)){
               // Any other scheme goes to the external intent handler, and a failure there is only
               // logged.
               DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", url);
            }
        }
    }

    /**
     * Javascript event listener for Android native javascript interface. Forwards the event to the handler.
     *
     * Please note: this method is called on a different thread than Android's UI thread.
     *
     * @param eventName Javascript event names.  See code for more.
     * @param x X pixel location of the event.
     * @param y Y pixel location of the event.
     * @param dx Velocity-x.
     * @param dy Velocity-y.
     * @param canScroll whether the event was consumed.
     */
    @JavascriptInterface
    public void jsEvent(final String eventName, final int x, final int y, final int dx, final int dy, final boolean canScroll)
    {
        // @JavascriptInterface is what exposes these methods to page scripts on API 17 and later.
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s", eventName, x, y, canScroll);
        // The handler is called on the bridge thread, not the UI thread.
        _handler.onJSEvent(eventName, x, y, dx, dy, canScroll);
    }

    /**
     * Determine whether a simulated scroll can scroll in the ScrollView.
     * @param x finger in the view.
     * @param y finger in the view.
     * @param dx velocity in x.
     * @param dy velocity in y.
     * @return whether the scrollView can scroll at that point.
     */
    @JavascriptInterface
    public boolean api15CanScroll(final int x, final int y, final int dx, final int dy) {
        // The calling script waits synchronously for this return value.
        return _handler.canScroll(x, y, dx, dy);
    }
}
