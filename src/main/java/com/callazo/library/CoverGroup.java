package com.callazo.library;

import android.app.Activity;
import android.widget.LinearLayout;

import com.callazo.library.preview.FolioPreviewProvider;
import com.callazo.library.preview.PreviewLoadPriority;

/**
 * One row of the cover grid: a fixed number of equally wide CoverViews with the grid's spacing
 * around them.
 */
public class CoverGroup extends LinearLayout {
    private final CoverView[] _coverViews;

    public CoverGroup(Activity activity, int numColumns, int horizontalSpacing, int verticalSpacing,
                      PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator, FolioPreviewProvider previewProvider) {
        super(activity);
        setOrientation(HORIZONTAL);
        // The left padding and each cover's right margin give equal gaps; the bottom padding
        // separates this row from the next.
        setPadding(horizontalSpacing, 0, 0, verticalSpacing);

        _coverViews = new CoverView[numColumns];
        for (int i = 0; i < numColumns; i++) {
            _coverViews[i] = new CoverView(activity, priorityGenerator, previewProvider);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.rightMargin = horizontalSpacing;
            addView(_coverViews[i], params);
        }
    }

    public int getNumColumns() {
        return _coverViews.length;
    }

    public CoverView getCoverView(int index) {
        return _coverViews[index];
    }
}
