/*
 * Registers seven injected API services with the base mediator, each under its own name, and gives
 * the base mediator the reading-specific names for its ready and actions events.
 */
package com.callazo.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class ReadingApiMediator extends JsApiMediator {
    @Inject ReadingApi _readingApi;
    @Inject TransactionApi _transactionApi;
    @Inject DialogApi _dialogApi;
    @Inject DeviceApi _deviceApi;
    @Inject ConfigurationApi _configurationApi;
    @Inject AnalyticsApi _analyticsApi;
    @Inject FolioDataApi _folioDataApi;

    public ReadingApiMediator(WebView webView) {
        super(webView);
        // Each service's key is whatever its getName() returns, so every one of these fields must
        // already hold an instance when the constructor runs.
        _services.put(_readingApi.getName(), _readingApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
        _services.put(_configurationApi.getName(), _configurationApi);
        _services.put(_analyticsApi.getName(), _analyticsApi);
        _services.put(_folioDataApi.getName(), _folioDataApi);
    }

    /**
     * The base class asks for these two event type names; this mediator answers with the
     * reading-specific values.
     */
    @Override
    protected String getJsApiReadyEventType() {
        return "ReadingAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType() {
        return "ReadingAPIActions";
    }
}
