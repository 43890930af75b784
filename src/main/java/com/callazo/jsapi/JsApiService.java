package com.callazo.jsapi;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native service that a page reaches through a {@link JsApiMediator}. The page gets the service's
 * init JSON in the ready event, sends actions that arrive in {@link #call(JsApiAction)}, and
 * receives what the service passes to sendUpdate.
 */
public abstract class JsApiService {
    private JsApiMediator _mediator;

    /**
     * The name the page uses in its actions' "service" field.
     */
    public abstract String getName();

    /**
     * Handles an action from the page, on the main thread. A service without methods logs every
     * action as unsupported.
     */
    protected void call(JsApiAction action) {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not " +
                "supported by native viewer");
    }

    /**
     * The service's entry in the ready event: {"path":name}, or null when it cannot be built.
     */
    protected JSONObject getInitJson() {
        JSONObject root = null;
        try {
            root = new JSONObject();
            root.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            root = null;
        }
        return root;
    }

    /**
     * Called once the page has loaded; returns the init JSON that goes to the page.
     */
    public JSONObject onActivate() {
        return getInitJson();
    }

    protected void sendUpdate(JSONObject json) {
        sendUpdate(json, null);
    }

    /**
     * Sends the json to the page of the mediator that last activated this service.
     */
    protected void sendUpdate(JSONObject json, String path) {
        if (_mediator == null) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "%s has no page to send its update to", getName());
        } else {
            _mediator.sendUpdate(this, json, path);
        }
    }

    void setMediator(JsApiMediator mediator) {
        _mediator = mediator;
    }
}
