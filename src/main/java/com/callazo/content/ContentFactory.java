/*
 * Builds the displayable content for one page tile, choosing a view type by checking the runtime
 * class of the tile's content asset. Raster assets become a CrossfadeView with an optional
 * placeholder background layer and a foreground layer. PDF assets add a third viewport layer built
 * from a second PDF renderer. HTML assets become an HtmlAssetView with no placeholder. A null
 * tile, or content of none of these three types, yields null. Every dependency arrives by field
 * injection after construction.
 */
package com.callazo.content;

import android.content.Context;

import com.callazo.content.LoadPriority.ContentType;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.HtmlAsset;
import com.callazo.foliomodel.PdfAsset;
import com.callazo.foliomodel.RasterAsset;
import com.callazo.foliomodel.Tile;
import com.callazo.folioview.controller.FolioViewUtils;
import com.callazo.folioview.model.FolioViewModel;
import com.callazo.image.BitmapFactory;
import com.callazo.model.Article;
import com.callazo.pdf.PdfManager;
import com.callazo.signal.SignalFactory;
import com.callazo.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentFactory
{
    @Inject RendererFactory _rendererFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PdfManager _pdfManager;
    @Inject FolioViewModel _folioViewModel;
    @Inject SignalFactory _signalFactory;
    @Inject ActivityLifecycleService _activityLifecycleService;

    @Inject
    public ContentFactory()
    {
    }

    public IContent contentForTile(Article page, Tile tile, Context context)
    {

        IContent content = null;
        if (tile != null)
        {
            // Only a raster thumbnail can serve as a placeholder; a thumbnail of any other type is
            // treated as none.
            RasterAsset placeHolder = (tile.browseThumbnail instanceof RasterAsset)
                    ? (RasterAsset) tile.browseThumbnail
                    : null;
            // The instanceof checks run in order raster, PDF, HTML, and the first match wins. An
            // asset of any other class leaves content null.
            if (tile.content instanceof RasterAsset)
                content = contentForRasterAsset(page, (RasterAsset) tile.content, placeHolder, context);
            else if (tile.content instanceof PdfAsset)
                content = contentForPdfAsset(page, (PdfAsset) tile.content, placeHolder, context);
            else if (tile.content instanceof HtmlAsset)
                content = contentForHtmlAsset(page, (HtmlAsset) tile.content, placeHolder, context);
        }

        return content;
    }

    private CrossfadeView contentForRasterAsset(Article article, RasterAsset asset, RasterAsset placeHolder, Context context)
    {
        // With no placeholder, the crossfade gets a null background layer.
        AssetView placeholderContentView = (placeHolder == null) ? null :
                new AssetView(context, placeHolder, _rendererFactory.rendererForAsset(article, placeHolder), ContentType.TILE_BACKGROUND, _signalFactory);
        AssetView contentView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset),  ContentType.TILE_FOREGROUND, _signalFactory);
        // A raster tile has no viewport layer, so null is passed in that slot.
        return new CrossfadeView(context, ContentType.TILE_BACKGROUND, placeholderContentView, contentView, null, _signalFactory, -1);
    }

    private CrossfadeView contentForPdfAsset(Article article, PdfAsset asset, RasterAsset placeHolder, Context context)
    {
        // A PDF tile with no raster thumbnail gets a null background layer, as a raster tile does.
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", asset.uri.toString(), placeHolder == null ? null : placeHolder.uri.toString());
        AssetView placeholderContentView = (placeHolder == null) ? null :
                new AssetView(context, placeHolder, _rendererFactory.rendererForAsset(article, placeHolder), ContentType.TILE_BACKGROUND, _signalFactory);
        // The foreground and viewport renderers differ only in the last flag: false here, true for
        // the viewport layer below.
        AssetView contentView = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, asset, false, false),  ContentType.TILE_FOREGROUND, _signalFactory);
        // Both PDF layers wrap the same asset; only the renderer and ContentType differ.
        AssetView viewportView = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, asset, false, true),  ContentType.TILE_VIEWPORT, _signalFactory);
        return new CrossfadeView(context, ContentType.TILE_BACKGROUND, placeholderContentView, contentView, viewportView, _signalFactory, -1);
    }

    private IContent contentForHtmlAsset(Article article, HtmlAsset asset, RasterAsset placeHolder, Context context)
    {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
        // The placeholder argument is unused here. The view takes the named anchor and the
        // trusted-content flag from the article instead of building a renderer.
        return new HtmlAssetView(context, asset, ContentType.TILE_FOREGROUND, article.getAndResetNamedAnchor(), article.isTrustedContent(), _signalFactory, _activityLifecycleService);
    }
}
