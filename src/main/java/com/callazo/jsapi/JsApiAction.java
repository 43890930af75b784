package com.callazo.jsapi;

import org.json.JSONObject;

/**
 * An action that the page sent to a service: the event's detail, with at least "service" and
 * "method".
 */
public class JsApiAction {
    public final JSONObject data;

    public JsApiAction(JSONObject data) {
        this.data = data;
    }
}
