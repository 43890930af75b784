/*
 * Reports application identity to JavaScript and answers whether a URL can be opened on the
 * device. getInitJson sends the application id and versions under the service path. call acts only
 * on "canOpenURL": it asks the ExternalIntentHandler through canUrlBeOpened and replies with the
 * request's callbackId, so the script can match the answer to its request.
 */
package com.callazo.jsapi;

import android.net.Uri;

import com.callazo.MainApplication;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.utils.DeviceUtils;
import com.callazo.utils.ExternalIntentHandler;
import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {

    private DeviceUtils _deviceUtils;
    private ExternalIntentHandler _externalIntentHandler;

    @Inject
    public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
        _deviceUtils = deviceUtils;
        _externalIntentHandler = externalIntentHandler;
    }

    @Override
    public String getName() {
        return "configurationService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject root = null;
        try {
            root = new JSONObject();
            JSONObject update = new JSONObject();
            root.put("path", getName());
            update.put("applicationID", _deviceUtils.getApplicationId());
            update.put("applicationVersion", _deviceUtils.getMarketingVersion());
            update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            root.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            root = null;
        }
        return root;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");

            if (method.equals("canOpenURL")) {
                // Both keys are required. A missing one throws and is logged as method not found,
                // while a present but empty value produces no reply at all.
                String url = action.data.getString("url");
                String callbackId = action.data.getString("callbackId");

                if (!Strings.isNullOrEmpty(url) && !Strings.isNullOrEmpty(callbackId)) {

                    boolean urlCanBeOpened = canUrlBeOpened(url);

                    // The reply has no path key, only the callbackId and the boolean, for example
                    // {"update":{"callbackId":"7","urlCanBeOpened":true}}.
                    JSONObject root = new JSONObject();
                    JSONObject update = new JSONObject();

                    update.put("callbackId", callbackId);
                    update.put("urlCanBeOpened", urlCanBeOpened);
                    root.put("update", update);

                    sendUpdate(root);
                }
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not " +
                        "supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private boolean canUrlBeOpened(String url) {
        boolean urlCanBeOpened = false;

        // Any exception raised while parsing or checking is caught and leaves the result false.
        try {
            Uri uri = Uri.parse(url);
            urlCanBeOpened = _externalIntentHandler.canHandleUri(uri);
        } catch (Exception e) {
        }

        return urlCanBeOpened;
    }
}
