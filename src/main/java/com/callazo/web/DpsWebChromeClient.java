package com.callazo.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;

/**
 * Application WebChromeClient implementation.
 */
public class DpsWebChromeClient extends WebChromeClient
{
    /**
     * Starts false, so page alerts are swallowed until setJsAlertsEnabled(true) is called.
     */
    private boolean _jsAlertsEnabled = false;

    /**
     * Javascript console messages are printed out to logcat at the appropriate level corresponding to the MessageLevel.
     * Returns true.
     * @param consoleMessage ConsoleMessage to log via logcat.
     * @return true
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Levels other than ERROR, LOG and WARNING, such as TIP and DEBUG, fall through to debug
        // logging.
        if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(),
                    consoleMessage.sourceId(), consoleMessage.lineNumber());
        } else if (ConsoleMessage.MessageLevel.LOG.equals(consoleMessage.messageLevel())) {
            DpsLog.i(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(),
                    consoleMessage.sourceId(), consoleMessage.lineNumber());
        } else if (ConsoleMessage.MessageLevel.WARNING.equals(consoleMessage.messageLevel())) {
            DpsLog.w(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(),
                    consoleMessage.sourceId(), consoleMessage.lineNumber());
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(),
                    consoleMessage.sourceId(), consoleMessage.lineNumber());
        }
        // Returning true marks the message as handled, so the WebView does not also write it to
        // its own console log.
        return true;
    }

    /**
     * Logs the alert message. If alerts are disabled (the default), the alert is confirmed and true is returned;
     * otherwise false is returned so the default handling takes place.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
        if (!_jsAlertsEnabled) {
            // The JsResult must be confirmed when true is returned, or the page's alert() call
            // stays blocked waiting for an answer.
            result.confirm();
            return true;
        } else {
            // Returning false lets the WebView show its default alert dialog.
            return false;
        }
    }

    /**
     * Raises the database quota to twice the estimated database size.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
            long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Both the current quota and totalQuota are ignored. For example, a 3 MB estimate is
        // granted 6 MB.
        quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
    }

    /**
     * Enables or disables js alerts. Defaults to false.
     */
    public void setJsAlertsEnabled(boolean enabled) {
        _jsAlertsEnabled = enabled;
    }
}
