package com.callazo.folioview.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.callazo.LibraryActivity;
import com.callazo.MainApplication;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.parser.OverlayType;
import com.callazo.folioview.FolioActivity;
import com.callazo.folioview.model.FolioViewModel;
import com.callazo.library.model.LibraryModel;
import com.callazo.model.Folio;
import com.callazo.model.ScrollPosition;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;
import com.callazo.utils.ExternalIntentHandler;
import com.callazo.utils.concurrent.ThreadUtils;
import com.callazo.webview.InAppBrowserClient;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows links out of folio content and keeps the reading positions to go back to. The positions
 * belong to the current folio and are dropped when another folio is set. Runs on the main thread.
 */
@Singleton
public class NavigationController {
    @Inject FolioViewModel _folioViewModel;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject LibraryModel _libraryModel;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject ThreadUtils _threadUtils;

    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;
    private final Deque<ScrollPosition> _savedPositions = new ArrayDeque<ScrollPosition>();
    private Folio _currentFolio = null;

    @Inject
    public NavigationController(SignalFactory signalFactory) {
        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();
    }

    public void setCurrentFolio(Folio folio) {
        if (folio != _currentFolio) {
            _savedPositions.clear();
            _currentFolio = folio;
        }
    }

    /**
     * navto://&lt;article&gt;[#anchor]: saves the current position and shows the article at its
     * anchor.
     */
    public void handleNavToUri(Uri uri) {
        navigateToArticle(uri.getHost(), uri.getFragment());
    }

    /**
     * goto://&lt;folioId&gt;[/&lt;article&gt;]: opens that library folio in the reader, at the
     * article when one is named. An article of the current folio is navigated to as by navto. A
     * folio that is unknown or not viewable is not opened, since the reader would refuse it.
     */
    public void handleGoToUri(Uri uri) {
        String folioId = uri.getHost();
        List<String> segments = uri.getPathSegments();
        String articleName = segments.isEmpty() ? null : segments.get(0);

        if (_currentFolio != null && _currentFolio.getId().equals(folioId)) {
            if (articleName != null) {
                navigateToArticle(articleName, null);
            }
            return;
        }

        Folio folio = _libraryModel.getFolios().get(folioId);
        if (folio == null || !folio.isViewable()) {
            DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "No viewable folio %s in the library for %s", folioId, uri);
            return;
        }
        if (articleName != null) {
            int index = _folioViewUtils.getArticleIndex(folio, articleName);
            if (index >= 0) {
                folio.setScrollPosition(new ScrollPosition(index));
            }
        }

        Activity activity = MainApplication.getCurrentActivity();
        if (activity == null) {
            DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "No activity to open folio %s from", folioId);
            return;
        }
        Intent intent = new Intent(activity, FolioActivity.class);
        intent.putExtra("folioId", folioId);
        // An open reader gets the intent in onNewIntent and recreates itself for the other folio.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Opens an http or file uri in an in-app browser dialog, or hands it to another app. May be
     * called from any thread.
     */
    public void handleUri(final Uri uri, final boolean inApp) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inApp) {
                    showInAppBrowser(uri);
                } else if (!_externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.WEBVIEW)) {
                    DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "No available activity for %s", uri);
                }
            }
        });
    }

    public boolean canGoToPreviousReadingPosition() {
        return !_savedPositions.isEmpty();
    }

    /**
     * Returns to the last saved position, if any, and dispatches the navigated-back signal.
     */
    public void goToLastSavedPosition() {
        if (!_savedPositions.isEmpty()) {
            ScrollPosition position = _savedPositions.pop();
            DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Back to article %d", position.getFocusIndex());
            _folioViewModel.setCurrentArticleIndex(position.getFocusIndex());
            _navigatedBackSignal.dispatch(null);
        }
    }

    /**
     * Brings the library back to the top and closes the reader.
     */
    public void gotoLibrary() {
        Activity activity = MainApplication.getCurrentActivity();
        if (activity == null) {
            DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "No activity to go to the library from");
            return;
        }
        Intent intent = new Intent(activity, LibraryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }

    public Signal<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }

    private void navigateToArticle(String articleName, String anchor) {
        if (_currentFolio == null) {
            DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "No folio to navigate to %s in", articleName);
            return;
        }
        int index = _folioViewUtils.getArticleIndex(_currentFolio, articleName);
        if (index < 0) {
            DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "No article %s in folio %s", articleName, _currentFolio.getId());
            return;
        }

        ScrollPosition current = new ScrollPosition(_folioViewModel.getCurrentArticleIndex());
        _currentFolio.setScrollPosition(current);
        _savedPositions.push(current);
        _newPositionSavedSignal.dispatch(null);

        _currentFolio.getArticles().get(index).setNamedAnchor(anchor);
        _folioViewModel.setCurrentArticleIndex(index);
    }

    private void showInAppBrowser(Uri uri) {
        Activity activity = MainApplication.getCurrentActivity();
        if (activity == null) {
            DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "No activity to show %s in", uri);
            return;
        }
        final WebView webView = new WebView(activity);
        webView.setWebViewClient(new InAppBrowserClient());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                webView.destroy();
            }
        });
        webView.loadUrl(uri.toString());
        dialog.show();
    }
}
