package com.callazo.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callazo.folioview.FolioActivity;
import com.callazo.library.preview.FolioPreviewProvider;
import com.callazo.library.preview.PreviewLoadPriority;
import com.callazo.model.Folio;
import com.callazo.model.PropertyChange;
import com.callazo.signal.Signal;

import java.util.List;

/**
 * One cover: the folio's preview above its title. Tapping it opens the folio when it is viewable.
 */
public class CoverView extends LinearLayout {
    private final Activity _activity;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
    private final FolioPreviewProvider _previewProvider;
    private final ImageView _previewView;
    private final TextView _titleView;
    private Folio _folio = null;

    /**
     * Previews arrive later; one for a folio this view no longer shows is dropped.
     */
    private final FolioPreviewProvider.PreviewHandler _previewHandler = new FolioPreviewProvider.PreviewHandler() {
        @Override
        public void onPreviewLoaded(Folio folio, Bitmap preview) {
            if (folio == _folio) {
                _previewView.setImageBitmap(preview);
            }
        }
    };

    /**
     * A change to the shown folio (a library update renames it, say) refreshes its title and
     * preview; changes come on any thread.
     */
    private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<Folio>> changes) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_folio != null && _folio == changes.get(0).getSource()) {
                        setFolio(_folio);
                    }
                }
            });
        }
    };

    public CoverView(Activity activity, PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator, FolioPreviewProvider previewProvider) {
        super(activity);
        _activity = activity;
        _priorityGenerator = priorityGenerator;
        _previewProvider = previewProvider;

        setOrientation(VERTICAL);

        _previewView = new ImageView(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A cover keeps a page's shape (3:4) whether or not its preview has arrived, so
                // rows keep their height while previews load.
                int width = MeasureSpec.getSize(widthMeasureSpec);
                setMeasuredDimension(width, width * 4 / 3);
            }
        };
        _previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _titleView = new TextView(activity);
        addView(_titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_folio != null && _folio.isViewable()) {
                    Intent intent = new Intent(_activity, FolioActivity.class);
                    intent.putExtra("folioId", _folio.getId());
                    _activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // The folio outlives the activity whose window this view leaves.
        setFolio(null);
        super.onDetachedFromWindow();
    }

    /**
     * Shows the folio, or hides the cell (keeping its place in the row) for null.
     */
    public void setFolio(Folio folio) {
        // A rebind to the same folio keeps its preview; the cache hands it back at once.
        if (folio != _folio) {
            if (_folio != null) {
                _folio.getChangedSignal().remove(_folioChangedHandler);
            }
            _folio = folio;
            _previewView.setImageDrawable(null);
            if (folio != null) {
                folio.getChangedSignal().add(_folioChangedHandler);
            }
        }
        if (folio == null) {
            _titleView.setText(null);
            setVisibility(INVISIBLE);
        } else {
            _titleView.setText(folio.getTitle());
            setVisibility(VISIBLE);
            _previewProvider.loadPreview(folio, _priorityGenerator.next(), _previewHandler);
        }
    }
}
