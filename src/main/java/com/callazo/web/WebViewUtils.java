package com.callazo.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class applies the viewer's WebView configuration across API levels.
 */
@Singleton
public class WebViewUtils
{
    @Inject
    public WebViewUtils() {
    }

    /**
     * Enables DOM storage, databases and JavaScript, and enables the use of debugbridge, if >= KitKat and the
     * application is debuggable.
     * @param webView to apply configurations to
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @SuppressWarnings("deprecation")
    public void applyViewerConfig(WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // setDatabasePath only has effect before KitKat, so the private "webdb" directory is
            // created and set only there.
            File databasePath = webView.getContext().getDir("webdb", Context.MODE_PRIVATE);
            webView.getSettings().setDatabasePath(databasePath.getPath());
        }

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Remote debugging is turned on only for debuggable builds on KitKat or later. The static
        // call applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
