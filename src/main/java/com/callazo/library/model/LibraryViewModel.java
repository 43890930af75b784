package com.callazo.library.model;

import com.callazo.model.Folio;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;
import com.callazo.signal.collection.SignalingMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The folios the library grid shows: every folio of the library model, ordered by title.
 */
@Singleton
public class LibraryViewModel {
    private static final Comparator<Folio> TITLE_ORDER = new Comparator<Folio>() {
        @Override
        public int compare(Folio a, Folio b) {
            String titleA = a.getTitle() == null ? "" : a.getTitle();
            String titleB = b.getTitle() == null ? "" : b.getTitle();
            int result = titleA.compareToIgnoreCase(titleB);
            return result != 0 ? result : a.getId().compareTo(b.getId());
        }
    };

    private final LibraryModel _libraryModel;
    private final SignalFactory.SignalImpl<Void> _changedSignal;
    private volatile List<Folio> _displayableFolios = null;

    private final Signal.Handler<Set<String>> _foliosChangedHandler = new Signal.Handler<Set<String>>() {
        @Override
        public void onDispatch(Set<String> changedIds) {
            updateDisplayableFolios();
        }
    };

    @Inject
    LibraryViewModel(LibraryModel libraryModel, SignalFactory signalFactory) {
        _libraryModel = libraryModel;
        _changedSignal = signalFactory.createSignal();
        updateDisplayableFolios();
        _libraryModel.getFolios().getChangedSignal().add(_foliosChangedHandler);
    }

    public List<Folio> getDisplayableFolios() {
        return _displayableFolios;
    }

    /**
     * Dispatched after the displayable folios changed.
     */
    public Signal<Void> getChangedSignal() {
        return _changedSignal;
    }

    public void updateDisplayableFolios() {
        // The map is fetched before taking the model's lock: its first load takes the load lock
        // and then the model's lock, and the same order must hold here.
        SignalingMap<String, Folio> folioMap = _libraryModel.getFolios();
        boolean changed;
        synchronized (_libraryModel) {
            // The model changes its folios while holding its own lock.
            List<Folio> folios = new ArrayList<Folio>(folioMap.values());
            Collections.sort(folios, TITLE_ORDER);
            changed = !folios.equals(_displayableFolios);
            if (changed) {
                _displayableFolios = folios;
            }
        }
        if (changed) {
            _changedSignal.dispatch(null);
        }
    }
}
