/*
 * Runs as an operation that no owner tracks: work visits the folio's articles in a ring that
 * starts at the starting index, and parseArticle reads each article file with a pull parser,
 * turning tile and overlay tags into models through createAsset and resolve. An article gets its
 * tiles and overlays only after its whole file has been read, so a file that fails leaves its
 * article unparsed and unchanged. Progress counts the articles visited, whether parsed or skipped,
 * out of the total.
 */
package com.callazo.library.operation;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.Asset;
import com.callazo.foliomodel.HtmlAsset;
import com.callazo.foliomodel.PdfAsset;
import com.callazo.foliomodel.RasterAsset;
import com.callazo.foliomodel.Tile;
import com.callazo.foliomodel.WebviewOverlay;
import com.callazo.foliomodel.parser.FolioReaderException;
import com.callazo.model.Article;
import com.callazo.model.Folio;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Parses the article files of a folio, the article at the starting index first, then the others
 * in order, filling each article's tiles and overlays. Articles already parsed are skipped. A
 * missing or malformed article file, such as one with a PDF tile without a raster thumbnail, ends
 * the parse with its throwable.
 */
public class FolioParse extends Operation<FolioParse.Progress>
{
    public static class Progress
    {
        public final int parsed;
        public final int total;

        Progress(int parsed, int total)
        {
            this.parsed = parsed;
            this.total = total;
        }
    }

    @Inject
    Context _context;

    private final Folio _folio;
    private final int _startingIndex;

    FolioParse(Folio folio, int startingIndex)
    {
        // No owner registers this operation, and it asks for no modification key.
        super(null, false);
        _folio = folio;
        _startingIndex = startingIndex;
    }

    public String getFolioId()
    {
        return _folio.getId();
    }

    @Override
    protected void work() throws Exception
    {
        List<Article> articles = _folio.getArticles();
        int total = articles.size();
        // A negative starting index counts as zero, and one at or past the end wraps through the
        // modulo below.
        int start = Math.max(0, _startingIndex);
        for (int parsed = 0; parsed < total; parsed++) {
            if (isCancelled()) {
                return;
            }
            // With 5 articles and a start of 3 the order is 3, 4, 0, 1, 2, so each article is
            // visited once. With no articles the loop never runs, the modulo never divides by zero
            // and progress stays null.
            Article article = articles.get((start + parsed) % total);
            if (!article.isParsed()) {
                parseArticle(article);
            }
            // Skipped articles count too, so parsed equals total once the loop finishes
            // uncancelled.
            setProgress(new Progress(parsed + 1, total));
        }
    }

    private void parseArticle(Article article) throws Exception
    {
        Uri file = resolve(article.getFile());
        DpsLog.d(DpsLogCategory.LIBRARY, "Parsing article %s from %s", article.getName(), file);
        List<Tile> tiles = new ArrayList<Tile>();
        List<WebviewOverlay> overlays = new ArrayList<WebviewOverlay>();

        InputStream in = _context.getContentResolver().openInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Only start tags are acted on, at any depth; text, end tags and other element names
            // are passed over.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("tile")) {
                    Tile tile = new Tile();
                    // The content attribute is required: without it the path is null and the parse
                    // fails.
                    tile.content = createAsset(parser.getAttributeValue(null, "content"));
                    String thumbnail = parser.getAttributeValue(null, "thumbnail");
                    if (thumbnail != null) {
                        tile.browseThumbnail = createAsset(thumbnail);
                    }
                    // A thumbnail whose name ends in .pdf or .html fails this check just as a
                    // missing one does.
                    if (tile.content instanceof PdfAsset && !(tile.browseThumbnail instanceof RasterAsset)) {
                        throw new FolioReaderException("A PDF tile of article " + article.getName() + " has no raster thumbnail");
                    }
                    tiles.add(tile);
                }
                else if (parser.getName().equals("overlay")) {
                    WebviewOverlay overlay = new WebviewOverlay();
                    overlay.id = parser.getAttributeValue(null, "id");
                    overlay.uri = resolve(parser.getAttributeValue(null, "uri"));
                    overlays.add(overlay);
                }
            }
        }
        finally {
            // The stream also closes when parsing throws; the exception still ends the operation
            // with that throwable.
            in.close();
        }

        article.getTiles().addAll(tiles);
        article.getOverlays().addAll(overlays);
        article.setParsed(true);
    }

    /**
     * Picks the asset type by the file's extension.
     */
    private Asset createAsset(String path)
    {
        Uri uri = resolve(path);
        String lowerPath = path.toLowerCase();
        // The match ignores case, so COVER.PDF gives a PdfAsset; any other extension, or none,
        // gives a RasterAsset.
        if (lowerPath.endsWith(".pdf")) {
            return new PdfAsset(uri);
        }
        if (lowerPath.endsWith(".html") || lowerPath.endsWith(".htm")) {
            return new HtmlAsset(uri);
        }
        return new RasterAsset(uri);
    }

    /**
     * An absolute uri is kept; a relative path resolves against the folio dir.
     */
    private Uri resolve(String path)
    {
        Uri uri = Uri.parse(path);
        // A path with a scheme, such as content: or file:, is returned as parsed; images/a.png has
        // none and is appended to the folio dir.
        if (uri.getScheme() != null) {
            return uri;
        }
        return Uri.withAppendedPath(_folio.getFolioDir(), path);
    }
}
