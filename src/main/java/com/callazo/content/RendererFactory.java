package com.callazo.content;

import android.content.Context;
import android.util.DisplayMetrics;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.PdfAsset;
import com.callazo.foliomodel.RasterAsset;
import com.callazo.image.BitmapFactory;
import com.callazo.image.RefCountedBitmap;
import com.callazo.model.Article;
import com.callazo.pdf.PdfDocument;
import com.callazo.pdf.PdfManager;
import com.callazo.pdf.PdfPageBitmapRequest;
import com.callazo.signal.Signal;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the renderers that turn assets into bitmaps, and keeps them until releaseResources.
 */
@Singleton
public class RendererFactory
{
    @Inject Context _context;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PdfManager _pdfManager;

    private final List<AssetRenderer> _renderers = new ArrayList<AssetRenderer>();

    @Inject
    public RendererFactory()
    {
    }

    public static interface Renderer
    {
        /**
         * Renders the asset to fit width x height (0 for its natural size) and hands the bitmap,
         * holding its one reference, to the handler on any thread; null when it cannot be rendered.
         * A new render replaces an unfinished one.
         */
        public void render(int width, int height, Signal.Handler<RefCountedBitmap> handler);

        /**
         * Drops the unfinished render, whose handler then gets nothing.
         */
        public void cancel();
    }

    public synchronized Renderer rendererForAsset(Article article, RasterAsset asset)
    {
        DpsLog.v(DpsLogCategory.FOLIO_VIEW, "rendererForAsset %s: %s", article.getName(), asset.uri);
        RasterRenderer renderer = new RasterRenderer(asset);
        _renderers.add(renderer);
        return renderer;
    }

    /**
     * @param synchronous unused: a page always renders on the library's worker thread.
     * @param viewport    render at the full size asked for; without it the page renders at half
     *                    that size, a quicker first image that the viewport layer then sharpens.
     */
    public synchronized Renderer rendererForPdfAsset(Article article, PdfAsset asset, boolean synchronous, boolean viewport)
    {
        DpsLog.v(DpsLogCategory.PDF, "rendererForPdfAsset %s: %s page %d%s", article.getName(), asset.uri, asset.pageIndex, viewport ? " (viewport)" : "");
        PdfRenderer renderer = new PdfRenderer(asset, viewport);
        _renderers.add(renderer);
        return renderer;
    }

    /**
     * Cancels the renders, lets go of the renderers' PDF documents and closes those of the
     * library.
     */
    public synchronized void releaseResources()
    {
        for (AssetRenderer renderer : _renderers)
        {
            renderer.release();
        }
        _renderers.clear();
        _pdfManager.releaseResources();
    }

    private static abstract class AssetRenderer implements Renderer
    {
        abstract void release();
    }

    /**
     * Passes a render's bitmap on, or releases it once the render is cancelled.
     */
    private static class Delivery implements Signal.Handler<RefCountedBitmap>
    {
        private final Signal.Handler<RefCountedBitmap> _handler;
        private volatile boolean _cancelled = false;

        Delivery(Signal.Handler<RefCountedBitmap> handler)
        {
            _handler = handler;
        }

        @Override
        public void onDispatch(RefCountedBitmap bitmap)
        {
            if (!_cancelled) _handler.onDispatch(bitmap);
            else if (bitmap != null) bitmap.release();
        }
    }

    private class RasterRenderer extends AssetRenderer
    {
        private final RasterAsset _asset;
        private Delivery _delivery = null;

        RasterRenderer(RasterAsset asset)
        {
            _asset = asset;
        }

        @Override
        public synchronized void render(int width, int height, Signal.Handler<RefCountedBitmap> handler)
        {
            cancel();
            _delivery = new Delivery(handler);
            _bitmapFactory.decodeAsync(_asset.uri.getPath(), width, height, _delivery);
        }

        @Override
        public synchronized void cancel()
        {
            if (_delivery != null)
            {
                _delivery._cancelled = true;
                _delivery = null;
            }
        }

        @Override
        void release()
        {
            cancel();
        }
    }

    private class PdfRenderer extends AssetRenderer
    {
        private final PdfAsset _asset;
        private final boolean _viewport;
        /**
         * One reference, taken at the first render.
         */
        private PdfDocument _document = null;
        private PdfPageBitmapRequest _request = null;

        PdfRenderer(PdfAsset asset, boolean viewport)
        {
            _asset = asset;
            _viewport = viewport;
        }

        @Override
        public synchronized void render(int width, int height, Signal.Handler<RefCountedBitmap> handler)
        {
            cancel();
            if (_document == null) _document = _pdfManager.getPdfLibrary().newPdfDocument(_asset.uri.getPath());
            if (_document == null)
            {
                handler.onDispatch(null);
                return;
            }
            if (width <= 0 || height <= 0)
            {
                // A page has no natural size here: it fills the screen.
                DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
            float scale = _viewport ? 1f : 0.5f;
            PdfPageBitmapRequest request = new PdfPageBitmapRequest(_asset.pageIndex, Math.max(1, (int) (width * scale)),
                    Math.max(1, (int) (height * scale)), new Delivery(handler));
            _request = request;
            _document.requestPageBitmap(request);
        }

        @Override
        public synchronized void cancel()
        {
            if (_request != null)
            {
                ((Delivery) _request.callback)._cancelled = true;
                _document.withdrawPageBitmapRequest(_request);
                _request = null;
            }
        }

        @Override
        synchronized void release()
        {
            cancel();
            if (_document != null)
            {
                _document.Release();
                _document = null;
            }
        }
    }
}
