/*
 * Forwards analytics calls from JavaScript to the TrackerService. call reads the "method" and the
 * event's "variables" object from the action. It then records a purchase start, a purchase
 * completion or one of ten numbered custom events, and getCustomEventType maps the event name in
 * the custom case. getInitJson only announces the service path, so the script side receives no
 * initial state from this service.
 */
package com.callazo.jsapi;

import com.callazo.analytics.PurchaseType;
import com.callazo.analytics.TrackEventType;
import com.callazo.analytics.TrackerService;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService {

  /**
   * Set once by the injected constructor and used by every tracked call.
   */
  TrackerService _trackerService;

  @Inject
  AnalyticsApi(TrackerService trackerService) {
    _trackerService = trackerService;
  }

  @Override
  public String getName() {
    return "analyticsService";
  }


  @Override
  protected JSONObject getInitJson() {
    // On a JSONException the method returns null rather than a partly built object.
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

  @Override
  protected void call(JsApiAction action) {
    try {
      // getString and getJSONObject throw when a key is missing, so "method", "event" and its
      // "variables" object are required for every method. Without them even an unknown method ends
      // in the catch below instead of reaching the unsupported warning.
      String method = action.data.getString("method");
      JSONObject event = action.data.getJSONObject("event");
      JSONObject eventVariables = event.getJSONObject("variables");

      // Missing variables arrive as empty strings, because optString returns "" for absent keys.
      // The start event passes "" in the slot where the completion passes purchasePrice, and both
      // pass "" and two nulls for the other fixed slots.
      if(method.equals("trackPurchaseStart")){
        _trackerService.trackFolioPurchaseExtra(
            TrackEventType.FOLIO_PURCHASE_START,
            PurchaseType.fromString(eventVariables.optString("entitlementCategory")),
            eventVariables.optString("productId"),
            "",
            eventVariables.optString("folioManifestId"),
            "",
            null,
            null,
            eventVariables.optString("screenId"),
            eventVariables.optString("stackId"),
            eventVariables.optString("stackTitle"),
            eventVariables.optString("customVariable1"),
            eventVariables.optString("customVariable2"),
            eventVariables.optString("customVariable3"),
            eventVariables.optString("customVariable4"),
            eventVariables.optString("customVariable5"),
            eventVariables.optString("customVariable6"),
            eventVariables.optString("customVariable7"),
            eventVariables.optString("customVariable8"),
            eventVariables.optString("customVariable9"),
            eventVariables.optString("customVariable10"));
      } else if(method.equals("trackPurchaseComplete")){
        _trackerService.trackFolioPurchaseExtra(
            TrackEventType.FOLIO_PURCHASE_COMPLETE,
            PurchaseType.fromString(eventVariables.optString("entitlementCategory")),
            eventVariables.optString("productId"),
            "",
            eventVariables.optString("folioManifestId"),
            eventVariables.optString("purchasePrice"),
            null,
            null,
            eventVariables.optString("screenId"),
            eventVariables.optString("stackId"),
            eventVariables.optString("stackTitle"),
            eventVariables.optString("customVariable1"),
            eventVariables.optString("customVariable2"),
            eventVariables.optString("customVariable3"),
            eventVariables.optString("customVariable4"),
            eventVariables.optString("customVariable5"),
            eventVariables.optString("customVariable6"),
            eventVariables.optString("customVariable7"),
            eventVariables.optString("customVariable8"),
            eventVariables.optString("customVariable9"),
            eventVariables.optString("customVariable10"));
      }  else if(method.equals("trackCustomEvent")){

        // The event name is read from the event object itself, not from its variables. Example:
        // {"method":"trackCustomEvent","event":{"analyticsEvent":"customEvent3","variables":{"productId":"p1"}}}
        // tracks CUSTOM_EVENT3 with productId "p1" and every other field "".
        TrackEventType trackEventType = getCustomEventType(event.optString("analyticsEvent"));
        // An unrecognised event name yields null, and the call is then dropped without any log
        // entry.
        if (trackEventType != null) {
          _trackerService.trackCustom(
              trackEventType,
              eventVariables.optString("productId"),
              eventVariables.optString("folioManifestId"),
              eventVariables.optString("purchasePrice"),
              eventVariables.optString("screenId"),
              eventVariables.optString("stackId"),
              eventVariables.optString("stackTitle"),
              eventVariables.optString("customVariable1"),
              eventVariables.optString("customVariable2"),
              eventVariables.optString("customVariable3"),
              eventVariables.optString("customVariable4"),
              eventVariables.optString("customVariable5"),
              eventVariables.optString("customVariable6"),
              eventVariables.optString("customVariable7"),
              eventVariables.optString("customVariable8"),
              eventVariables.optString("customVariable9"),
              eventVariables.optString("customVariable10"));

        }
      } else {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not " +
            "supported by native viewer");
      }
    } catch (JSONException e) {
      DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
    }
  }

  /**
   * Matches exactly and case-sensitively against "customEvent1" through "customEvent10". Any other
   * text, such as "" or "CustomEvent1", returns null.
   */
  private TrackEventType getCustomEventType(String customAnalyticsEvent) {
    TrackEventType trackEventType = null;
    if (customAnalyticsEvent != null) {
       if (customAnalyticsEvent.equals("customEvent1")) {
         trackEventType = TrackEventType.CUSTOM_EVENT1;
       } else if(customAnalyticsEvent.equals("customEvent2")){
         trackEventType = TrackEventType.CUSTOM_EVENT2;
       } else if(customAnalyticsEvent.equals("customEvent3")){
         trackEventType = TrackEventType.CUSTOM_EVENT3;
       } else if(customAnalyticsEvent.equals("customEvent4")){
         trackEventType = TrackEventType.CUSTOM_EVENT4;
       } else if(customAnalyticsEvent.equals("customEvent5")){
         trackEventType = TrackEventType.CUSTOM_EVENT5;
       } else if(customAnalyticsEvent.equals("customEvent6")){
         trackEventType = TrackEventType.CUSTOM_EVENT6;
       } else if(customAnalyticsEvent.equals("customEvent7")){
         trackEventType = TrackEventType.CUSTOM_EVENT7;
       } else if(customAnalyticsEvent.equals("customEvent8")){
         trackEventType = TrackEventType.CUSTOM_EVENT8;
       } else if(customAnalyticsEvent.equals("customEvent9")){
         trackEventType = TrackEventType.CUSTOM_EVENT9;
       } else if(customAnalyticsEvent.equals("customEvent10")){
         trackEventType = TrackEventType.CUSTOM_EVENT10;
       }
    }
    return trackEventType;
  }
}
