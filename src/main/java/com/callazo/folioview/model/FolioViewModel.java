package com.callazo.folioview.model;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.SupportedOrientations;
import com.callazo.model.Folio;
import com.callazo.model.Orientation;
import com.callazo.model.ScrollPosition;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * State of the reader: the open folio, the orientation its view was built for, and the article
 * shown. The changed signal fires when the folio or the shown article is set.
 */
@Singleton
public class FolioViewModel {
    private final SignalFactory.SignalImpl<Void> _changedSignal;
    private Folio _currentFolio = null;
    private Orientation _currentOrientation = null;
    private int _currentArticleIndex = -1;

    @Inject
    public FolioViewModel(SignalFactory signalFactory) {
        _changedSignal = signalFactory.createSignal();
    }

    public Folio getCurrentFolio() {
        return _currentFolio;
    }

    /**
     * Sets the folio and shows its reading position: the saved article, or at the beginning the
     * first article (the last one of a right-bound folio).
     */
    public void setCurrentFolio(Folio folio) {
        _currentFolio = folio;
        if (folio == null) {
            _currentArticleIndex = -1;
        } else if (folio.getScrollPosition().equals(ScrollPosition.BEGINNING)) {
            _currentArticleIndex = folio.isRightBinding() ? folio.getArticles().size() - 1 : 0;
        } else {
            _currentArticleIndex = folio.getScrollPosition().getFocusIndex();
        }
        DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Current folio: %s, article %d",
                folio == null ? null : folio.getId(), _currentArticleIndex);
        _changedSignal.dispatch(null);
    }

    public Orientation getCurrentOrientation() {
        return _currentOrientation;
    }

    public void setCurrentOrientation(Orientation orientation) {
        _currentOrientation = orientation;
    }

    /**
     * The orientations the current folio can be shown in; NONE without a folio.
     */
    public SupportedOrientations getOrientationToRequest() {
        return _currentFolio == null ? SupportedOrientations.NONE : _currentFolio.getSupportedOrientations();
    }

    public int getCurrentArticleIndex() {
        return _currentArticleIndex;
    }

    /**
     * Shows the article at index and records it as the folio's reading position. Dispatches even
     * when the index is unchanged, so a new anchor in the same article is shown.
     */
    public void setCurrentArticleIndex(int index) {
        _currentArticleIndex = index;
        if (_currentFolio != null) {
            _currentFolio.setScrollPosition(new ScrollPosition(index));
        }
        DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Current article: %d", index);
        _changedSignal.dispatch(null);
    }

    public Signal<Void> getChangedSignal() {
        return _changedSignal;
    }
}
