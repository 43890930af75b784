/*
 * Reports the analytics tracker setting to JavaScript under the name "settingsService" and accepts
 * one JavaScript call. getInitJson gives the starting state, call opens the native settings
 * screen, and onActivate subscribes to the tracker's enabled signal so later changes are pushed.
 * The tracker service comes in through the constructor and is shared by all three paths.
 */
package com.callazo.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.callazo.MainApplication;
import com.callazo.analytics.TrackerService;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.library.settings.SettingsActivity;
import com.callazo.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService {
    private TrackerService _trackerService;
    /**
     * Stays null until the first onActivate, and is kept so that the next activation can remove it
     * from the signal.
     */
    private Signal.Handler<Boolean> _changeHandler = null;

    @Inject
    public SettingsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public String getName() {
        return "settingsService";
    }

    @Override
    protected JSONObject getInitJson() {
        // The built shape is
        // {"path":"settingsService","update":{"analytics":{"update":{"isEnabled":<flag>,"isSupported":true}}}}.
        JSONObject json = null;

        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();

            json.put("path", getName());

            JSONObject trackerUpdateData = new JSONObject();
            trackerUpdateData.put("isEnabled", _trackerService.getTrackerEnabled());
            // Support is always reported as true; only the enabled flag comes from the tracker.
            trackerUpdateData.put("isSupported", true);

            JSONObject trackerUpdate = new JSONObject();
            trackerUpdate.put("update", trackerUpdateData);

            update.put("analytics", trackerUpdate);
            json.put("update", update);
        } catch (JSONException ex) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
            // If any put fails, the caller gets null rather than a partly built object.
            json = null;
        }

        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // getString throws when the "method" key is missing, and the catch below logs that as
            // a warning. Any method other than "displaySettingsDialog" is logged and ignored.
            if(action.data.getString("method").equals("displaySettingsDialog")) {
                Activity activity = MainApplication.getCurrentActivity();
                Intent i = new Intent(activity, SettingsActivity.class);

                // If a SettingsActivity is already running in the task, this brings it to the
                // front instead of stacking another one.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // The request code is 0, and this class does not handle the result.
                activity.startActivityForResult(i, 0);
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException ex) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, ex,"Method not found on call action");
        }
    }

    @Override
    public JSONObject onActivate() {
        // When the tracker's enabled flag changes, this sends
        // {"path":"settingsService","update":{"isEnabled":<value>}} as an "analytics" update. The
        // handler of an earlier activation is replaced.
        _trackerService.getTrackerEnabledSignal().remove(_changeHandler);
        _changeHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean isEnabled) {
                JSONObject json = new JSONObject();
                JSONObject update = new JSONObject();

                try {
                    json.put("path", getName());

                    update.put("isEnabled", isEnabled);
                    json.put("update", update);

                    sendUpdate(json, "analytics");
                } catch (JSONException ex) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
                }
            }
        };

        _trackerService.getTrackerEnabledSignal().add(_changeHandler);

        // The parent's activation result is returned only after the new handler is attached.
        return super.onActivate();
    }
}
