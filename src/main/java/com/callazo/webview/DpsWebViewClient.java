package com.callazo.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callazo.MainApplication;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.folioview.controller.NavigationController;
import com.callazo.utils.NetworkUtils;
import com.callazo.utils.UriUtils;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.inject.Inject;

/**
 * Application WebViewClient implementation.
 */
public class DpsWebViewClient extends WebViewClient
{
    @Inject
    NetworkUtils _networkUtils;

    @Inject
    NavigationController _navigationController;

    /**
     * Constructor. Injects the dependencies from the application graph.
     */
    public DpsWebViewClient() {
        // Fields are injected here from the application graph. This needs the app context to be a
        // MainApplication, or the cast throws.
        super();
        ((MainApplication) MainApplication.getAppContext()).getApplicationGraph().inject(this);
    }

    /**
     * Allows to intercept uris. Unresolvable uris are consumed, goto:// and navto:// uris are handled by DPS,
     * otherwise it is handled by the WebView
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString)
    {
        // Starts true, so unresolvable, navto and goto uris are all consumed. Only the last branch
        // hands loading back to the WebView.
        boolean consume = true;
        Uri uri = Uri.parse(urlString);
        // Resolvability is checked first, so an unresolvable navto or goto uri is dropped. The
        // scheme checks below ignore case.
        if (!UriUtils.isResolvableUri(uri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", urlString);
        } else if ("navto".equalsIgnoreCase(uri.getScheme())) {
            _navigationController.handleNavToUri(uri);
        } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
            _navigationController.handleGoToUri(uri);
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", urlString);
            consume = false;
        }
        return consume;
    }

    /**
     * Prints log message on errors.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
        // super still runs, so the default error handling follows the log line.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Called when a url is about to be loaded.  Injects the early javascript event bridge, except for about:blank.
     */
    @Override
    public void onPageStarted(WebView webView, String urlString, Bitmap faviconBitmap) {
        // about:blank is skipped, so no bridge script goes into a blank page.
        if (!urlString.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", urlString);
            // The early bridge goes in as loading begins, ahead of the scripts injected in
            // onPageFinished.
            injectJavascript(webView, readFile(webView, "webview/adobe_event_bridge_early.js"));
        }
    }

    /**
     * Called when a url finishes loading in {@link android.webkit.WebView}. Injects the other JS event bridges onto the page once finished loading.
     * about:blank is skipped.
     *      {@link android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, String)}
     */
    @Override
    public void onPageFinished(WebView webView, String urlString) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", urlString);
        // Scripts and the DpsAbstractWebView callback run only for non-blank pages. The cast
        // throws if the WebView is any other type.
        if (!urlString.equals("about:blank")) {
            // The bridge script is told whether it runs on API 15 or lower
            String apiSafeJavascriptString = readFile(webView, "webview/adobe_event_bridge.js")
                    .replace("VALUE_FROM_JAVA__IS_API_15", Boolean.toString(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN));

            // The placeholder becomes "true" on API 15 and "false" on API 16 or later. Injection
            // order is the main bridge, then the DOM walker, then new-window handling.
            injectJavascript(webView, apiSafeJavascriptString);
            injectJavascript(webView, readFile(webView, "webview/adobedps_walk_dom_elements.js"));
            injectJavascript(webView, readFile(webView, "webview/adobedps_new_windows.js"));

            ((DpsAbstractWebView) webView).onPageFinished();
        }
    }

    /**
     * Evaluates JavaScript from String
     * Allows evaluation on different API versions in different ways.
     */
    @SuppressLint("NewApi")
    private void injectJavascript(WebView webView, String script)
    {
        // webView.evaluateJavascript is only available from API 19, so below that
        // webView.loadUrl("javascript:" + script) is used instead
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            // A javascript: url runs the script in the current page without navigating, and no
            // result comes back.
            webView.loadUrl("javascript:" + script);
        } else {
            // The null callback discards the script's result.
            webView.evaluateJavascript(script, null);
        }
    }

    /**
     * Reads file 'asset' into a String, or returns null if it cannot be read.
     */
    private String readFile(WebView webView, String fileLocation)
    {
        // Closer closes the asset stream on every path. The reader only wraps that stream.
        Closer closer = Closer.create();
        // Stays null if the asset cannot be opened or read, and that null is returned.
        String fileString = null;
        try {
            InputStream inputStream = closer.register(webView.getContext().getAssets().open(fileLocation));
            Reader reader = new InputStreamReader(inputStream, Charsets.UTF_8);
            fileString = CharStreams.toString(reader);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", fileLocation);
        } finally {
            try {
                // A close failure is ignored because the content is already read or the read error
                // is already logged.
                closer.close();
            } catch (IOException ignored) {
                // Nothing to do.
            }
        }
        return fileString;
    }
}
