package com.callazo.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.callazo.MainApplication;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects a page to its native services. Once the page has loaded, the page gets a ready event
 * (DOM CustomEvent of type getJsApiReadyEventType() on document) whose detail is the array of each
 * service's onActivate() JSON. The page sends actions by dispatching getJsApiActionsEventType() on
 * document with a detail such as {"service":"deviceService","method":"..."}; they reach the named
 * service's call(). Services send updates back as the ready type with "Ready" replaced by "Update",
 * with the detail {"service":name,"path":path or null,"data":json}.
 */
public abstract class JsApiMediator {
    /**
     * Name of the JavaScript interface that receives the page's actions.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "DpsJsApi";

    @Inject
    ThreadUtils _threadUtils;

    /**
     * The services by name, filled by the subclass constructor.
     */
    protected final Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

    private final WebView _webView;

    public JsApiMediator(WebView webView) {
        // Injecting first sets the subclass's @Inject fields before its constructor body reads them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _webView = webView;
        _webView.addJavascriptInterface(this, JAVASCRIPT_INTERFACE_NAME);
    }

    protected abstract String getJsApiReadyEventType();

    protected abstract String getJsApiActionsEventType();

    /**
     * Activates the services for the loaded page, then adds the page's action listener (once per
     * document) and dispatches the ready event.
     */
    public void onPageFinished() {
        JSONArray initJsons = new JSONArray();
        for (JsApiService service : _services.values()) {
            service.setMediator(this);
            initJsons.put(service.onActivate());
        }

        String actionsType = JSONObject.quote(getJsApiActionsEventType());
        String script = "(function(){"
                + "var flag='jsApiActions:'+" + actionsType + ";"
                + "if(!window[flag]){window[flag]=true;"
                + "document.addEventListener(" + actionsType + ",function(e){"
                + JAVASCRIPT_INTERFACE_NAME + ".postAction(JSON.stringify(e.detail));});}"
                + dispatchEventScript(getJsApiReadyEventType(), initJsons.toString())
                + "})();";
        _webView.evaluateJavascript(script, null);
    }

    /**
     * Receives an action from the page, on the bridge thread, and delivers it to the named service
     * on the main thread.
     */
    @JavascriptInterface
    public void postAction(String json) {
        try {
            final JSONObject data = new JSONObject(json);
            final JsApiService service = _services.get(data.getString("service"));
            if (service == null) {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "No service for action: %s", json);
            } else {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        service.call(new JsApiAction(data));
                    }
                });
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Invalid action: %s", json);
        }
    }

    /**
     * Dispatches the service's update to the page, on the main thread.
     */
    void sendUpdate(JsApiService service, JSONObject json, String path) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("service", service.getName());
            detail.put("path", path == null ? JSONObject.NULL : path);
            detail.put("data", json);
            final String script = dispatchEventScript(getJsApiReadyEventType().replace("Ready", "Update"), detail.toString());
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _webView.evaluateJavascript(script, null);
                }
            });
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    private static String dispatchEventScript(String eventType, String detailJson) {
        return "document.dispatchEvent(new CustomEvent(" + JSONObject.quote(eventType) + ",{detail:" + detailJson + "}));";
    }
}
