package com.callazo.webview;

import android.content.Context;
import android.webkit.WebView;

import com.callazo.MainApplication;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.folioview.gesture.OnGestureListener;
import com.callazo.jsapi.JsApiMediator;
import com.callazo.web.DpsWebChromeClient;
import com.callazo.web.WebViewUtils;

/**
 * Base of the application's web views: the viewer configuration, the application clients, the
 * JavaScript bridge under the name "DpsBridge" that the bridge scripts call, and a gesture listener.
 */
public abstract class DpsAbstractWebView extends WebView implements JavascriptEventHandler
{
    /**
     * Name of the JavaScript interface that the bridge scripts call.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "DpsBridge";

    private final DpsWebViewGestureListener _gestureListener;
    private JsApiMediator _jsApiMediator;

    /**
     * @param context the context.
     * @param overlayId id of the web overlay this view shows, used for analytics, or null.
     */
    public DpsAbstractWebView(Context context, String overlayId) {
        super(context);
        MainApplication.getApplication().getApplicationGraph().get(WebViewUtils.class).applyViewerConfig(this);
        setWebViewClient(new DpsWebViewClient());
        setWebChromeClient(new DpsWebChromeClient());
        addJavascriptInterface(new DpsWebViewJavascriptInterface(this, overlayId), JAVASCRIPT_INTERFACE_NAME);
        _gestureListener = new DpsWebViewGestureListener(this);
    }

    /**
     * Starts loading the content.
     * @return true when loading started, false when there was nothing to load.
     */
    public abstract boolean loadContent();

    /**
     * @return whether the view takes touches while it is visible.
     */
    public abstract boolean isUserInteractionEnabled();

    /**
     * Called by {@link DpsWebViewClient} once a page has loaded and the bridge scripts are in.
     * Lets the JavaScript API mediator, if any, announce its services to the page.
     */
    public void onPageFinished() {
        if (_jsApiMediator != null) {
            _jsApiMediator.onPageFinished();
        }
    }

    public OnGestureListener getGestureListener() {
        return _gestureListener;
    }

    public void setJsApiMediator(JsApiMediator jsApiMediator) {
        _jsApiMediator = jsApiMediator;
    }

    @Override
    public void onJSEvent(String eventName, int x, int y, int dx, int dy, boolean canScroll) {
        DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s at [%d, %d] moved [%d, %d], page can scroll: %s", eventName, x, y, dx, dy, canScroll);
    }

    /**
     * The finger moving by (dx, dy) scrolls the content the opposite way, so this asks whether the
     * web view's own scroll range has room in that direction.
     */
    @Override
    public boolean canScroll(int x, int y, int dx, int dy) {
        return (dx != 0 && canScrollHorizontally(-dx)) || (dy != 0 && canScrollVertically(-dy));
    }
}
