/*
 * Exercises how a web overlay view links its page to the app under Robolectric. The tests cover
 * the WebViewClient's link handling and script injection, the WebChromeClient, the DpsBridge
 * object for new windows, and the DpsJsApi mediator that takes JSON actions from the page and
 * answers with update scripts. Each overlay built by overlayView records every script passed to
 * evaluateJavascript in _scripts before running it. The tests read results from that list, from
 * logs captured by ShadowLog and from shadow state. Network loss and a mail app are faked through
 * the connectivity and package manager shadows.
 */
package com.callazo.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.callazo.MainApplication;
import com.callazo.analytics.TrackerService;
import com.callazo.content.overlays.web.WebOverlayView;
import com.callazo.folioview.gesture.OnGestureListener;
import com.callazo.foliomodel.WebviewOverlay;
import com.callazo.folioview.FolioActivity;
import com.callazo.jsapi.JsApiMediator;
import com.callazo.jsapi.ReadingApiMediator;
import com.callazo.library.EntitlementBannerApiMediator;
import com.callazo.persistence.ApplicationOpenHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * Scripts in the order they were evaluated; lastScript reads the newest.
     */
    private final List<String> _scripts = new ArrayList<String>();
    private final Application _app = RuntimeEnvironment.getApplication();

    /**
     * Runs before and after each test, zeroing the static AtomicInteger count on
     * ApplicationOpenHelper by reflection so that no count carries from one test into the next.
     */
    @Before
    @After
    public void resetOpenHelperCount() throws Exception {
        Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
    }

    private WebOverlayView overlayView(String uri) {
        WebviewOverlay overlay = new WebviewOverlay();
        // This id is what the analytics assertions look for as overlayId=web1.
        overlay.id = "web1";
        overlay.uri = Uri.parse(uri);
        return new WebOverlayView(_app, overlay) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                _scripts.add(script);
                // Passing the call on keeps the view's normal handling of the script.
                super.evaluateJavascript(script, callback);
            }
        };
    }

    /**
     * True when any entry under tag has exactly this level and contains every part as a substring;
     * with no parts, any entry at that level matches.
     */
    private static boolean logged(String tag, int level, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = item.type == level;
            for (String part : parts) all &= item.msg.contains(part);
            if (all) return true;
        }
        return false;
    }

    /**
     * Throws IndexOutOfBoundsException if no script has been recorded yet.
     */
    private String lastScript() { return _scripts.get(_scripts.size() - 1); }

    private void goOffline() {
        shadowOf((ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Registers an activity for a mailto view intent, so mailto URLs resolve for canOpenURL and
     * for openInNewWindow.
     */
    private void letMailtoResolve() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.mail";
        info.activityInfo.name = "org.example.mail.Compose";
        shadowOf(_app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@example.org")), info);
    }

    @Test
    public void linksScriptsAndChromeClient() throws Exception {
        WebOverlayView view = overlayView("http://example.org/");
        WebViewClient client = shadowOf(view).getWebViewClient();

        // navto and goto links are always consumed; with no folio loaded, the folio controller
        // only logs a warning.
        assertTrue(client.shouldOverrideUrlLoading(view, "navto://cover#top"));
        assertTrue(logged("FOLIO_CONTROLLER", Log.WARN, "No folio to navigate to cover"));
        assertTrue(client.shouldOverrideUrlLoading(view, "goto://other/cover"));
        assertTrue(logged("FOLIO_CONTROLLER", Log.WARN, "No viewable folio other in the library"));
        // Online, an http link loads in the view; offline, it is consumed. A file URL still loads
        // either way.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.org/a"));
        goOffline();
        assertTrue(client.shouldOverrideUrlLoading(view, "http://example.org/a"));
        assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/a.html"));

        // about:blank injects nothing, while a real page gets four scripts in a fixed order: the
        // bridge, the API flag, the DOM walker, and the window.open override.
        client.onPageStarted(view, "about:blank", null);
        client.onPageFinished(view, "about:blank");
        assertTrue(_scripts.isEmpty());
        client.onPageStarted(view, "file:///a.html", null);
        client.onPageFinished(view, "file:///a.html");
        assertEquals(4, _scripts.size());
        assertTrue(_scripts.get(0).contains("window.viewerBridge = {"));
        assertTrue(_scripts.get(1).contains("var IS_API_15 = false;"));
        assertTrue(_scripts.get(2).contains("window.viewerDomWalker = {"));
        assertTrue(_scripts.get(3).contains("window.open = function"));

        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // Console messages go to the WEBVIEW tag at the matching level, and errors carry their
        // source and line as "a.js:3".
        chrome.onConsoleMessage(new ConsoleMessage("boom", "a.js", 3, ConsoleMessage.MessageLevel.ERROR));
        chrome.onConsoleMessage(new ConsoleMessage("careful", "a.js", 4, ConsoleMessage.MessageLevel.WARNING));
        assertTrue(logged("WEBVIEW", Log.ERROR, "boom", "a.js:3"));
        assertTrue(logged("WEBVIEW", Log.WARN, "careful"));
        // The receiver does nothing; onJsAlert must handle the alert itself and confirm the
        // result.
        JsResult result = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(view, "file:///a.html", "hi", result));
        assertTrue(result.getResult());
        final long[] quota = new long[1];
        chrome.onExceededDatabaseQuota("file:///a.html", "db", 1000, 3000, 0, q -> quota[0] = q);
        // With an estimated size of 3000, the test expects a granted quota of 6000, twice the
        // estimate.
        assertEquals(6000, quota[0]);
    }

    @Test
    public void newWindowsAreRoutedByScheme() {
        WebOverlayView view = overlayView("http://example.org/");
        DpsWebViewJavascriptInterface bridge = (DpsWebViewJavascriptInterface) shadowOf(view).getJavascriptInterface("DpsBridge");

        // A navto URL in a new window goes through the folio controller, just as a link does.
        bridge.openInNewWindow("navto://cover");
        assertTrue(logged("FOLIO_CONTROLLER", Log.WARN, "No folio to navigate to cover"));

        // Once a current activity is set, an http URL opens a dialog, which shows after the main
        // looper runs the posted work.
        MainApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        bridge.openInNewWindow("http://example.org/page");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        letMailtoResolve();
        // A resolvable mailto leaves the app as a started activity carrying that URI, and is
        // tracked as an external URL click.
        bridge.openInNewWindow("mailto:a@example.org");
        assertEquals(Uri.parse("mailto:a@example.org"), shadowOf(_app).getNextStartedActivity().getData());
        assertTrue(logged("ANALYTICS", Log.INFO, "URL_CLICK", "destination=EXTERNAL", "overlayId=web1"));
    }

    /**
     * Searches the view tree depth-first and returns the first overlay found, or null.
     */
    private static WebOverlayView findOverlay(View view) {
        if (view instanceof WebOverlayView) return (WebOverlayView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebOverlayView found = findOverlay(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void articleOverlayLoadsOnTapAndIsTracked() throws Exception {
        FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, new Intent()
                .putExtra("folio_dir", new File("stubs/server/folios/sample1").getAbsolutePath())).setup().get();
        WebOverlayView page = overlayView("http://example.org/");
        // A navto link to the story makes the activity load that article, whose overlay appears
        // asynchronously.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "navto://story");
        WebOverlayView view = null;
        // Polls up to 100 times, sleeping 20 ms and advancing the main looper by 20 ms each time,
        // which gives about two seconds. If no overlay turns up, view stays null and the next line
        // throws.
        for (int i = 0; i < 100 && view == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view = findOverlay(activity.getWindow().getDecorView());
        }
        // The overlay stays hidden until it is tapped.
        assertEquals(View.INVISIBLE, view.getVisibility());
        OnGestureListener listener = view.getGestureListener();
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);

        // onDown tracks the overlay start. The first confirmed tap loads the overlay page and
        // shows the view, and a second tap is not handled.
        assertTrue(listener.onDown(event));
        assertTrue(logged("ANALYTICS", Log.INFO, "OVERLAY_START", "overlayId=web1"));
        assertTrue(listener.onSingleTapConfirmed(event));
        assertEquals("http://localhost/overlay", shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(logged("ANALYTICS", Log.INFO, "URL_CLICK", "destination=IN_WEB_VIEWER", "url=http://localhost/overlay"));
        assertFalse(listener.onSingleTapConfirmed(event));
    }

    /**
     * Installs the reading mediator and then finishes a page load so that its ready script is
     * injected; returns the DpsJsApi interface that the view exposes.
     */
    private JsApiMediator readingPage(WebOverlayView view) {
        view.setJsApiMediator(new ReadingApiMediator(view));
        shadowOf(view).getWebViewClient().onPageFinished(view, "file:///a.html");
        return (JsApiMediator) shadowOf(view).getJavascriptInterface("DpsJsApi");
    }

    @Test
    public void mediatorSendsReadyDeliversActionsAndCarriesUpdates() {
        WebOverlayView view = overlayView("http://example.org/");
        JsApiMediator mediator = readingPage(view);
        // The ready script listens for ReadingAPIActions events, posts their detail as JSON to
        // postAction, and dispatches ReadingAPIReady listing the service paths, starting with
        // readingService.
        String ready = lastScript();
        assertTrue(ready.contains("document.addEventListener(\"ReadingAPIActions\""));
        assertTrue(ready.contains("DpsJsApi.postAction(JSON.stringify(e.detail))"));
        assertTrue(ready.contains("new CustomEvent(\"ReadingAPIReady\",{detail:[{\"path\":\"readingService\"}"));
        for (String name : new String[] {"transactionService", "dialogService", "deviceService", "configurationService", "analyticsService", "folioDataService"}) {
            assertTrue(name, ready.contains("\"path\":\"" + name + "\""));
        }

        letMailtoResolve();
        // canOpenURL with callbackId c7 answers with an update script that echoes the id, with
        // urlCanBeOpened true because the mail handler now resolves.
        mediator.postAction("{\"service\":\"configurationService\",\"method\":\"canOpenURL\",\"url\":\"mailto:a@example.org\",\"callbackId\":\"c7\"}");
        assertEquals("document.dispatchEvent(new CustomEvent(\"ReadingAPIUpdate\",{detail:{\"service\":\"configurationService\",\"path\":null,"
                + "\"data\":{\"update\":{\"callbackId\":\"c7\",\"urlCanBeOpened\":true}}}}));", lastScript());
    }

    @Test
    public void servicesAnswerThePageActions() {
        WebOverlayView view = overlayView("http://example.org/");
        JsApiMediator mediator = readingPage(view);
        // A reload activates the services again; each change still reaches the page once.
        shadowOf(view).getWebViewClient().onPageFinished(view, "file:///a.html");
        JsApiMediator banner = new EntitlementBannerApiMediator(view);
        banner.onPageFinished();
        banner.onPageFinished();
        int scripts = _scripts.size();

        goOffline();
        // Broadcasting and then idling the main looper delivers the change; the update reports an
        // unknown network type and offline.
        _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scripts + 1, _scripts.size());
        assertTrue(lastScript().contains("{\"service\":\"deviceService\",\"path\":null,\"data\":{\"update\":{\"networkType\":\"unknown\",\"isOnline\":false}}}"));

        String custom = "{\"service\":\"analyticsService\",\"method\":\"trackCustomEvent\",\"event\":{\"analyticsEvent\":\"customEvent3\",\"variables\":{\"productId\":\"p1\"}}}";
        String purchase = "{\"service\":\"analyticsService\",\"method\":\"trackPurchaseComplete\",\"event\":{\"variables\":{\"entitlementCategory\":\"Subscription\",\"purchasePrice\":\"1.99\"}}}";
        TrackerService tracker = MainApplication.getApplication().getApplicationGraph().get(TrackerService.class);
        // Disabling tracking pushes one settingsService update for the analytics path, and the
        // actions that follow log nothing to ANALYTICS.
        tracker.setTrackerEnabled(false);
        assertEquals(scripts + 2, _scripts.size());
        assertTrue(lastScript().contains("\"service\":\"settingsService\",\"path\":\"analytics\""));
        mediator.postAction(custom);
        mediator.postAction(purchase);
        assertTrue(ShadowLog.getLogsForTag("ANALYTICS").isEmpty());
        tracker.setTrackerEnabled(true);
        mediator.postAction(custom);
        mediator.postAction(purchase);
        // Once tracking is on, customEvent3 is logged as CUSTOM_EVENT3, and the Subscription
        // category becomes purchaseType=SUBSCRIPTION.
        assertTrue(logged("ANALYTICS", Log.INFO, "CUSTOM_EVENT3", "productId=p1"));
        assertTrue(logged("ANALYTICS", Log.INFO, "FOLIO_PURCHASE_COMPLETE", "purchaseType=SUBSCRIPTION", "purchasePrice=1.99"));

        // open is not supported on these four services; each call logs one JS_BRIDGE warning, so
        // the count below is 4.
        for (String name : new String[] {"readingService", "transactionService", "dialogService", "folioDataService"}) {
            mediator.postAction("{\"service\":\"" + name + "\",\"method\":\"open\"}");
        }
        int warnings = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JS_BRIDGE")) {
            if (item.msg.contains("not supported by native viewer")) warnings++;
        }
        assertEquals(4, warnings);
    }

    @Test
    public void actionsForNoServiceOrBadJsonAreOnlyLogged() {
        JsApiMediator mediator = readingPage(overlayView("http://example.org/"));
        int scripts = _scripts.size();
        // An unknown service and input that is not JSON are only logged as warnings, and no script
        // goes back to the page.
        mediator.postAction("{\"service\":\"nothing\",\"method\":\"x\"}");
        mediator.postAction("not json");
        assertTrue(logged("JS_BRIDGE", Log.WARN, "No service for action"));
        assertTrue(logged("JS_BRIDGE", Log.WARN, "Invalid action: not json"));
        assertEquals(scripts, _scripts.size());
    }
}
