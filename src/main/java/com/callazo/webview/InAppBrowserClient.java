package com.callazo.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Custom WebViewClient that enables in-app browsing.  All uris are loaded in the webview itself.
 */
public class InAppBrowserClient extends WebViewClient
{
    /**
     * Loads the url in the given webview and takes it on as our own.
     *
     * @param webView The webView.
     * @param urlString The url to load.
     * @return true, the app takes responsibility for the url.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
        // Every url, whatever its scheme, is loaded by this WebView itself. Returning true ends
        // the WebView's own handling of the original request.
        webView.loadUrl(urlString);
        return true;
    }
}
