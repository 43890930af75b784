package com.callazo.foliomodel.parser;

import android.net.Uri;
import android.util.Xml;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.SupportedOrientations;
import com.callazo.model.Article;
import com.callazo.model.Folio;
import com.callazo.model.FolioFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a folio's top-level Folio.xml:
 * {@code <folio id=".." title=".." description=".." orientations="both|portrait|landscape|none" binding="left|right">}
 * with one {@code <article name=".." title=".." trusted="true|false" file=".."/>} per article.
 * The articles' tiles and overlays are read later from their own files by the lazy folio parse.
 */
@Singleton
public class FolioXmlReader {
    @Inject FolioFactory _folioFactory;

    @Inject
    public FolioXmlReader() {
    }

    /**
     * Builds the folio that the stream describes, rooted at folioDir. The folio is sideloaded, so it
     * is not persisted unless the library takes it in. The stream is closed.
     */
    public Folio readTopLevelFolioXml(InputStream stream, Uri folioDir) throws FolioReaderException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "folio");

            String id = parser.getAttributeValue(null, "id");
            if (id == null || id.isEmpty()) {
                throw new FolioReaderException("Folio.xml has no folio id");
            }
            Folio folio = _folioFactory.createFolio(id);
            folio.setTitle(parser.getAttributeValue(null, "title"));
            folio.setDescription(parser.getAttributeValue(null, "description"));
            folio.setSupportedOrientations(parseOrientations(parser.getAttributeValue(null, "orientations")));
            folio.setRightBinding("right".equals(parser.getAttributeValue(null, "binding")));
            folio.setFolioDir(folioDir);
            folio.setShouldPersist(false);

            while (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, "article");
                String name = parser.getAttributeValue(null, "name");
                if (name == null || name.isEmpty()) {
                    throw new FolioReaderException("An article of folio " + id + " has no name");
                }
                Article article = folio.createArticle(name);
                article.setTitle(parser.getAttributeValue(null, "title"));
                article.setTrustedContent(Boolean.parseBoolean(parser.getAttributeValue(null, "trusted")));
                article.setFile(parser.getAttributeValue(null, "file"));
                folio.addArticle(article);
                // The article element is empty; move to its end tag.
                parser.nextTag();
                parser.require(XmlPullParser.END_TAG, null, "article");
            }
            parser.require(XmlPullParser.END_TAG, null, "folio");

            DpsLog.d(DpsLogCategory.MODEL, "Read folio %s with %d articles", id, folio.getArticles().size());
            return folio;
        } catch (XmlPullParserException e) {
            throw new FolioReaderException("Malformed Folio.xml", e);
        } catch (IOException e) {
            throw new FolioReaderException("Cannot read Folio.xml", e);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
                // Nothing to do.
            }
        }
    }

    private static SupportedOrientations parseOrientations(String value) throws FolioReaderException {
        if (value == null || "both".equals(value)) {
            return SupportedOrientations.BOTH;
        } else if ("portrait".equals(value)) {
            return SupportedOrientations.PORTRAIT_ONLY;
        } else if ("landscape".equals(value)) {
            return SupportedOrientations.LANDSCAPE_ONLY;
        } else if ("none".equals(value)) {
            return SupportedOrientations.NONE;
        }
        throw new FolioReaderException("Unknown orientations: " + value);
    }
}
