package com.callazo.content;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.callazo.content.LoadPriority.ContentType;
import com.callazo.content.delegates.ContentLifecycle;
import com.callazo.content.delegates.IContentLifecycle;
import com.callazo.content.delegates.IContentLifecycle.ReadyState;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;

/**
 * Layers a tile's views: the placeholder behind, the content, and the viewport layer above. The
 * placeholder shows until the content is READY; the content (with the viewport layer) then fades
 * in over it, and the placeholder is hidden once the fade is done. Its ready state is that of the
 * layer its content type names: for TILE_BACKGROUND the placeholder when it has one, else the
 * content.
 */
public class CrossfadeView extends FrameLayout implements IContent
{
    private final ContentType _contentType;
    private final AssetView _backgroundView;
    private final AssetView _foregroundView;
    private final AssetView _viewportView;
    private final int _fadeDuration;
    private final ContentLifecycle _lifecycle;

    private final Signal.Handler<IContent> _readyLayerStateHandler = new Signal.Handler<IContent>()
    {
        @Override
        public void onDispatch(IContent layer)
        {
            _lifecycle.setReadyState(layer.getLifecycleDelegate().getReadyState());
        }
    };

    private final Runnable _hideBackground = new Runnable()
    {
        @Override
        public void run()
        {
            _backgroundView.setVisibility(View.INVISIBLE);
        }
    };

    private final Signal.Handler<IContent> _foregroundStateHandler = new Signal.Handler<IContent>()
    {
        @Override
        public void onDispatch(IContent content)
        {
            ReadyState readyState = _foregroundView.getLifecycleDelegate().getReadyState();
            DpsLog.v(DpsLogCategory.FOLIO_VIEW, "CrossfadeView (%s) content %s", _contentType, readyState);
            if (readyState == ReadyState.READY)
            {
                setLayersVisibility(View.VISIBLE);
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(_fadeDuration);
                _foregroundView.startAnimation(fadeIn);
                if (_backgroundView != null) postDelayed(_hideBackground, _fadeDuration);
            }
            else
            {
                setLayersVisibility(View.INVISIBLE);
                if (_backgroundView != null)
                {
                    removeCallbacks(_hideBackground);
                    _backgroundView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * @param backgroundView the placeholder, or null.
     * @param viewportView   the layer above the content, or null.
     * @param fadeDuration   the fade-in in milliseconds; negative for the platform's short
     *                       animation time.
     */
    public CrossfadeView(Context context, ContentType contentType, AssetView backgroundView, AssetView foregroundView,
                         AssetView viewportView, SignalFactory signalFactory, int fadeDuration)
    {
        super(context);
        _contentType = contentType;
        _backgroundView = backgroundView;
        _foregroundView = foregroundView;
        _viewportView = viewportView;
        _fadeDuration = (fadeDuration >= 0) ? fadeDuration : getResources().getInteger(android.R.integer.config_shortAnimTime);
        _lifecycle = new ContentLifecycle(this, signalFactory);

        if (_backgroundView != null) addView(_backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(_foregroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (_viewportView != null) addView(_viewportView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayersVisibility(View.INVISIBLE);
        _foregroundView.getLifecycleDelegate().addReadyToDisplayHandler(_foregroundStateHandler);
        AssetView readyLayer = (_contentType == ContentType.TILE_BACKGROUND && _backgroundView != null) ? _backgroundView : _foregroundView;
        readyLayer.getLifecycleDelegate().addReadyToDisplayHandler(_readyLayerStateHandler);
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycle;
    }

    /**
     * Hidden layers stay attached, so they render while the placeholder shows.
     */
    private void setLayersVisibility(int visibility)
    {
        _foregroundView.setVisibility(visibility);
        if (_viewportView != null) _viewportView.setVisibility(visibility);
    }
}
