package com.callazo.library;

import android.widget.AbsListView;
import android.widget.Adapter;

import com.callazo.library.preview.FolioPreviewProvider;
import com.callazo.library.preview.PreviewLoadPriority;
import com.callazo.model.Folio;

import java.util.List;

/**
 * Scroll listener of the cover grid: whenever the visible rows change, it asks the provider to
 * load the previews of as many rows again above and below them, behind the visible covers.
 */
public class PreviewCachingStrategy implements AbsListView.OnScrollListener {
    private final CoverGridView _coverGridView;
    private final FolioPreviewProvider _previewProvider;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator =
            new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.NEAR_VIEW);
    private int _lastFirstVisible = -1;
    private int _lastVisibleCount = -1;
    private int _lastTotalCount = -1;

    public PreviewCachingStrategy(CoverGridView coverGridView, FolioPreviewProvider previewProvider) {
        _coverGridView = coverGridView;
        _previewProvider = previewProvider;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list reports every layout pass; only a new window of rows is worth a request.
        if (firstVisibleItem == _lastFirstVisible && visibleItemCount == _lastVisibleCount && totalItemCount == _lastTotalCount) {
            return;
        }
        _lastFirstVisible = firstVisibleItem;
        _lastVisibleCount = visibleItemCount;
        _lastTotalCount = totalItemCount;

        // Positions count the header views; their items are not folio rows and are skipped.
        Adapter adapter = _coverGridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int start = Math.max(0, firstVisibleItem - visibleItemCount);
        int end = Math.min(totalItemCount, firstVisibleItem + 2 * visibleItemCount);
        for (int position = start; position < end; position++) {
            if (position >= firstVisibleItem && position < firstVisibleItem + visibleItemCount) {
                continue;
            }
            Object row = adapter.getItem(position);
            if (row instanceof List) {
                for (Object folio : (List<?>) row) {
                    _previewProvider.loadPreview((Folio) folio, _priorityGenerator.next(), null);
                }
            }
        }
    }
}
