/*
 * Binds the banner's web view to the sign-in and settings services, each keyed by its own name,
 * the one the page puts in an action's "service" field, and names the two page events the mediator
 * uses.
 */
package com.callazo.library;

import android.webkit.WebView;

import com.callazo.jsapi.AuthenticationApi;
import com.callazo.jsapi.JsApiMediator;
import com.callazo.jsapi.SettingsApi;

import javax.inject.Inject;

/**
 * Mediator of the entitlement banner page: sign-in state and settings.
 */
public class EntitlementBannerApiMediator extends JsApiMediator {
    @Inject AuthenticationApi _authenticationApi;
    @Inject SettingsApi _settingsApi;

    public EntitlementBannerApiMediator(WebView webView) {
        super(webView);
        _services.put(_authenticationApi.getName(), _authenticationApi);
        _services.put(_settingsApi.getName(), _settingsApi);
    }

    @Override
    protected String getJsApiReadyEventType() {
        // The page waits for this event, which carries each service's init JSON, before it sends
        // actions.
        return "EntitlementBannerAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType() {
        return "EntitlementBannerAPIActions";
    }
}
