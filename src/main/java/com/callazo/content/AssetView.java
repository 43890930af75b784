/*
 * Displays one asset's rendered bitmap and reports its progress through a ContentLifecycle.
 * Attaching starts a render with a fresh Render handler, which reposts the result to the main
 * thread. There, onRendered accepts the result only if that handler is still the pending one. The
 * pending handler works as a token, so results from cancelled or superseded renders can be told
 * apart and released rather than shown.
 */
package com.callazo.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.callazo.content.LoadPriority.ContentType;
import com.callazo.content.delegates.ContentLifecycle;
import com.callazo.content.delegates.IContentLifecycle;
import com.callazo.content.delegates.IContentLifecycle.ReadyState;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.Asset;
import com.callazo.image.RefCountedBitmap;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;

/**
 * Shows the bitmap of an asset. It renders once attached to a window, at its size then (its
 * natural size while it has none yet), and is READY once the bitmap is shown; detaching frees the
 * bitmap and makes it NOT_READY again.
 */
public class AssetView extends ImageView implements IContent
{
    private final Asset _asset;
    private final RendererFactory.Renderer _renderer;
    private final ContentType _contentType;
    private final ContentLifecycle _lifecycle;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched on the main thread only.
     */
    private Render _pendingRender = null;
    private RefCountedBitmap _shownBitmap = null;

    public AssetView(Context context, Asset asset, RendererFactory.Renderer renderer, ContentType contentType, SignalFactory signalFactory)
    {
        super(context);
        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;
        _lifecycle = new ContentLifecycle(this, signalFactory);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycle;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Skips a second render while one is in flight or a bitmap is already shown.
        if (_pendingRender == null && _shownBitmap == null)
        {
            _pendingRender = new Render();
            _lifecycle.setReadyState(ReadyState.LOADING);
            // LOADING is set before the request. Even if the renderer dispatches at once, Render
            // posts the result, so onRendered runs only after this method returns.
            _renderer.render(getWidth(), getHeight(), _pendingRender);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (_pendingRender != null)
        {
            // Clearing _pendingRender as well as cancelling means a result that was already posted
            // fails the check in onRendered and is released.
            _renderer.cancel();
            _pendingRender = null;
        }
        if (_shownBitmap != null)
        {
            // The drawable is cleared before release, so the view no longer refers to the bitmap
            // once its count drops.
            setImageDrawable(null);
            _shownBitmap.release();
            _shownBitmap = null;
        }
        // Set on every detach, even when nothing was loading or shown.
        _lifecycle.setReadyState(ReadyState.NOT_READY);
    }

    private void onRendered(Render render, RefCountedBitmap bitmap)
    {
        // A stale result is released because no one else owns it. Example: attach, detach, attach
        // again; the first Render's bitmap then arrives while the second Render is pending, so it
        // is released here.
        if (render != _pendingRender)
        {
            if (bitmap != null) bitmap.release();
            return;
        }
        _pendingRender = null;
        // A null bitmap is how a failed render is reported. The view stays empty and does not
        // retry until it is detached and attached again.
        if (bitmap == null)
        {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, "%s %s could not be rendered", _contentType, _asset.uri);
            _lifecycle.setReadyState(ReadyState.NOT_READY);
        }
        else
        {
            DpsLog.v(DpsLogCategory.FOLIO_VIEW, "%s %s shown at %dx%d", _contentType, _asset.uri, bitmap.getBitmap().getWidth(), bitmap.getBitmap().getHeight());
            // From here this view holds the reference, and onDetachedFromWindow releases it.
            _shownBitmap = bitmap;
            setImageBitmap(bitmap.getBitmap());
            _lifecycle.setReadyState(ReadyState.READY);
        }
    }

    /**
     * Brings one render's bitmap to the main thread.
     */
    private class Render implements Signal.Handler<RefCountedBitmap>
    {
        @Override
        public void onDispatch(final RefCountedBitmap bitmap)
        {
            // The renderer may dispatch on any thread. Posting to the main looper keeps
            // _pendingRender and the ImageView calls on the main thread.
            _mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onRendered(Render.this, bitmap);
                }
            });
        }
    }
}
