/*
 * Turns a flat folio list into grid rows of _numColumns covers each, and fills each row into a
 * reusable CoverGroup. It follows the view model's changed signal and replaces the list on the UI
 * thread whenever the displayable folios change. Filtering only asks the view model to recompute,
 * so filtered results come back through that same signal. release() removes the handler again once
 * the grid that owns this adapter goes away.
 */
package com.callazo.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.callazo.library.model.LibraryViewModel;
import com.callazo.library.preview.FolioPreviewProvider;
import com.callazo.library.preview.PreviewLoadPriority;
import com.callazo.model.Folio;
import com.callazo.signal.Signal;

import java.util.List;

public class CoverAdapter extends BaseAdapter implements Filterable {
    private final Activity _activity;
    private List<Folio> _folioList = null;
    private LibraryViewModel _libraryViewModel;
    private CoverFilter _coverFilter = null;
    /**
     * Starts at 1 so that getCount never divides by zero before setNumColumns is first called.
     */
    private int _numColumns = 1;
    private int _verticalSpacing;
    private int _horizontalSpacing;
    FolioPreviewProvider _previewProvider;
    private final Signal.Handler<Void> _changeHandler;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;

    public CoverAdapter(Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider previewProvider, List<Folio> folioList) {
        _previewProvider = previewProvider;
        _activity = activity;
        _folioList = folioList;
        _libraryViewModel = libraryViewModel;
        _changeHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void value) {
                setFolioList(libraryViewModel.getDisplayableFolios());
            }
        };
        libraryViewModel.getChangedSignal().add(_changeHandler);

        // One generator with the IN_VIEW reason is shared by every CoverGroup that this adapter
        // creates.
        _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
    }

    /**
     * Stops following the view model, once the grid that shows this adapter is gone.
     */
    void release() {
        _libraryViewModel.getChangedSignal().remove(_changeHandler);
    }

    public void setNumColumns(int numColumns) {
        // Zero or negative counts are ignored, and so is the current count, so the grid is
        // refreshed only on a real change.
        if(numColumns > 0 && _numColumns != numColumns) {
            _numColumns = numColumns;

            notifyDataSetChanged();
        }
    }

    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        _verticalSpacing = verticalSpacing;
        _horizontalSpacing  = horizontalSpacing;
    }

    @Override
    public int getCount() {
        // Rows are the folio count divided by columns, rounded up. For example, 7 folios in 3
        // columns gives ceil(2.33) = 3 rows, and the last row holds one folio. A null list gives 0
        // rows.
        return (int)(_folioList == null ? 0d : Math.ceil(((double)_folioList.size()) / _numColumns));
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The item is the row's slice of folios. With 3 columns and 7 folios, position 2 starts at
        // 6 and ends at min(9, 7) = 7, so it holds one folio.
        int startIndex = _numColumns * position;
        int exclusiveEndIndex = Math.min(startIndex + _numColumns, _folioList.size());

        return _folioList == null ? null : _folioList.subList(startIndex, exclusiveEndIndex);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoverGroup coverGroup = null;

        // A recycled group is reused only if it has the current column count. Otherwise a new
        // group is built with the current spacing and the shared priority generator.
        if(convertView instanceof CoverGroup && ((CoverGroup)convertView).getNumColumns() == _numColumns) {
            coverGroup = (CoverGroup)convertView;
        } else {
            coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing, _loadPriorityGenerator, _previewProvider);
        }

        // Every slot in the row is set. Slots past the end of the list get a null folio, so with 7
        // folios in 3 columns, row 2 fills index 6 and clears indices 7 and 8.
        for(int i = 0; i < _numColumns; i++) {
            int index = (_numColumns * position + i);

            CoverView coverView = coverGroup.getCoverView(i);

            if(index < _folioList.size()) {
                coverView.setFolio(_folioList == null ? null : _folioList.get(index));
            } else {
                coverView.setFolio(null);
            }
        }

        return coverGroup;
    }

    private void setFolioList(final List<Folio> newFolioList) {
        // Both the list swap and notifyDataSetChanged happen on the UI thread, whichever thread
        // dispatched the signal.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null list, or one equal to the current list, keeps the current list and
                // triggers no refresh.
                if(newFolioList != null && !newFolioList.equals(_folioList)) {
                    _folioList = newFolioList;

                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public Filter getFilter() {
        if(_coverFilter == null) {
            _coverFilter = new CoverFilter();
        }

        return _coverFilter;
    }


    private class CoverFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs performFiltering on a worker thread. The constraint is ignored, and
            // returning null leaves publishResults with nothing to do; the new list arrives
            // through the view model's changed signal instead.
            _libraryViewModel.updateDisplayableFolios();

            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

        }
    }
}
