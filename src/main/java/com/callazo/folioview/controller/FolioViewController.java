/*
 * Builds the reader screen for one folio: a drawer layout that holds a content frame (the tile
 * page below, the overlay layer above) and a list of article titles. Each view model change made
 * while this folio is current runs showCurrentArticle on the UI thread. showCurrentArticle tears
 * down the previous page, makes a content view for each tile and a hidden WebOverlayView for each
 * overlay, and hands the tiles to a ContentReadyHandler. That handler reports back through
 * onShowContent and onHideContent, and the page stays invisible until it does. onDestroy must be
 * called to unhook the signal, drop queued redraws and destroy the overlays' web views.
 */
package com.callazo.folioview.controller;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callazo.content.ContentFactory;
import com.callazo.content.ContentReadyHandler;
import com.callazo.content.IContent;
import com.callazo.content.delegates.IContentLifecycle.ReadyState;
import com.callazo.content.overlays.web.WebOverlayView;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.Tile;
import com.callazo.foliomodel.WebviewOverlay;
import com.callazo.folioview.model.FolioViewModel;
import com.callazo.folioview.view.FolioDrawerLayout;
import com.callazo.model.Article;
import com.callazo.model.Folio;
import com.callazo.signal.Signal;
import com.callazo.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current article of the folio: its tiles, stacked in a page that appears once all of
 * them are ready, and its web overlays, hidden until tapped. A left drawer lists the articles.
 */
public class FolioViewController implements ContentReadyHandler.ContentReadyListener {
    /** How often an article that the lazy parse has not filled yet is looked at again. */
    private static final long PARSE_CHECK_INTERVAL_MS = 100L;

    private final Folio _folio;
    private final Activity _activity;
    private final FolioViewModel _viewModel;
    private final ContentFactory _contentFactory;
    private final ThreadUtils _threadUtils;

    private final FolioDrawerLayout _drawerLayout;
    private final ListView _tocList;
    private final LinearLayout _pageView;
    private final FrameLayout _overlayLayer;

    /**
     * Null between pages; a new one is made for each shown article and disabled in clearPage.
     */
    private ContentReadyHandler _contentReadyHandler = null;
    /**
     * The article whose page is built, used to match ready callbacks; null while the page is empty
     * or waiting for a parse.
     */
    private Article _shownArticle = null;

    /**
     * One shared instance, so removeCallbacks can cancel a queued redraw or parse re-check before
     * another is queued.
     */
    private final Runnable _showArticleRunnable = new Runnable() {
        @Override
        public void run() {
            showCurrentArticle();
        }
    };

    private final Signal.Handler<Void> _viewModelChangedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void value) {
            // Only changes made while this folio is current redraw the page, and the redraw goes
            // through the UI thread because it touches views.
            if (_viewModel.getCurrentFolio() == _folio) {
                _threadUtils.runOnUiThread(_showArticleRunnable);
            }
        }
    };

    FolioViewController(Folio folio, Activity activity, FolioViewModel viewModel, ContentFactory contentFactory, ThreadUtils threadUtils) {
        _folio = folio;
        _activity = activity;
        _viewModel = viewModel;
        _contentFactory = contentFactory;
        _threadUtils = threadUtils;

        _pageView = new LinearLayout(activity);
        _pageView.setOrientation(LinearLayout.VERTICAL);
        _overlayLayer = new FrameLayout(activity);
        FrameLayout contentFrame = new FrameLayout(activity);
        // Frame children stack in the order they are added, so the overlay layer is drawn above
        // the page and gets touches first.
        contentFrame.addView(_pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentFrame.addView(_overlayLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        List<String> titles = new ArrayList<String>();
        for (Article article : folio.getArticles()) {
            // An untitled article shows its name. List positions match article indexes, which the
            // click handler relies on.
            titles.add(article.getTitle() != null ? article.getTitle() : article.getName());
        }
        _tocList = new ListView(activity);
        _tocList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _tocList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_activated_1, titles));
        TypedValue background = new TypedValue();
        // Gives the drawer list the theme's background colour.
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        _tocList.setBackgroundColor(background.data);
        _tocList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _drawerLayout.closeDrawer(Gravity.LEFT);
                // Only the view model is updated here; showCurrentArticle runs from
                // _viewModelChangedHandler when the view model signals a change.
                _viewModel.setCurrentArticleIndex(position);
            }
        });

        // The click listener reads _drawerLayout only when an item is clicked, by which time this
        // assignment has run.
        _drawerLayout = new FolioDrawerLayout(activity, contentFrame, _tocList);

        _viewModel.getChangedSignal().add(_viewModelChangedHandler);
        // Draws the current article at once, after subscribing, so later changes are not missed.
        showCurrentArticle();
    }

    public View getView() {
        return _drawerLayout;
    }

    public void onDestroy() {
        _viewModel.getChangedSignal().remove(_viewModelChangedHandler);
        // Drops any queued redraw or parse re-check so it cannot rebuild a page after destruction.
        _threadUtils.removeCallbacks(_showArticleRunnable);
        clearPage();
    }

    @Override
    public void onShowContent(Object key) {
        // The identity check ignores callbacks for an article that has since been replaced.
        if (key == _shownArticle) {
            _pageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideContent(Object key) {
        if (key == _shownArticle) {
            _pageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the page with the view model's current article. An article that the lazy parse has
     * not filled yet is shown once it is.
     */
    private void showCurrentArticle() {
        // Any queued re-check is dropped first, so at most one is queued at a time.
        _threadUtils.removeCallbacks(_showArticleRunnable);
        clearPage();

        int index = _viewModel.getCurrentArticleIndex();
        List<Article> articles = _folio.getArticles();
        // An index out of range, such as -1 or any index in a folio with no articles, leaves the
        // page empty.
        if (index < 0 || index >= articles.size()) {
            return;
        }
        _tocList.setItemChecked(index, true);
        Article article = articles.get(index);
        if (!article.isParsed()) {
            // While the lazy parse has not filled the article, this method re-posts itself every
            // 100 ms, with the page left cleared and _shownArticle null.
            _threadUtils.postOnUiThread(_showArticleRunnable, PARSE_CHECK_INTERVAL_MS, true);
            return;
        }

        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Showing article %s", article.getName());
        _shownArticle = article;
        List<IContent> contents = new ArrayList<IContent>();
        for (Tile tile : article.getTiles()) {
            IContent content = _contentFactory.contentForTile(article, tile, _activity);
            if (content != null) {
                contents.add(content);
                // The cast needs every content the factory returns to be a View. A height of 0
                // with weight 1 gives each tile an equal share, so three tiles take a third of the
                // page each.
                _pageView.addView((View) content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }
        }
        for (WebviewOverlay overlay : article.getOverlays()) {
            WebOverlayView overlayView = new WebOverlayView(_activity, overlay);
            overlayView.setVisibility(View.INVISIBLE);
            _overlayLayer.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // READY is the state the tiles must reach before the page is shown; the article is the key
        // that onShowContent and onHideContent check.
        _contentReadyHandler = new ContentReadyHandler(article, contents, this, ReadyState.READY, _threadUtils);
    }

    private void clearPage() {
        if (_contentReadyHandler != null) {
            _contentReadyHandler.setEnabled(false);
            _contentReadyHandler = null;
        }
        _shownArticle = null;
        // Hidden first, so nothing shows until the next page's ready callback.
        _pageView.setVisibility(View.INVISIBLE);
        _pageView.removeAllViews();
        // The overlays are collected before removeAllViews and destroyed only afterwards, so each
        // web view is detached from the layer before it is destroyed.
        List<WebOverlayView> overlays = new ArrayList<WebOverlayView>();
        for (int i = 0; i < _overlayLayer.getChildCount(); i++) {
            overlays.add((WebOverlayView) _overlayLayer.getChildAt(i));
        }
        _overlayLayer.removeAllViews();
        for (WebOverlayView overlay : overlays) {
            overlay.destroy();
        }
    }
}
