package com.callazo.model;

import com.callazo.foliomodel.Tile;
import com.callazo.foliomodel.WebviewOverlay;
import com.callazo.utils.ModificationKey;

import java.util.ArrayList;
import java.util.List;

/**
 * An article of a folio. Name, title, trust, file and the installed flag are persisted with the
 * folio; the tiles and overlays are filled by FolioParse from the article file.
 */
public class Article extends FolioPart
{
    private String _title;
    private boolean _trustedContent;
    private String _file;
    private final List<Tile> _tiles = new ArrayList<Tile>();
    private final List<WebviewOverlay> _overlays = new ArrayList<WebviewOverlay>();
    private volatile boolean _parsed = false;
    private String _namedAnchor = null;

    /**
     * Used by Folio.createArticle with the folio's key, and by FolioPartType when reading a folio's
     * parts (a loaded folio then re-creates them with its own key).
     */
    public Article(ModificationKey modificationKey, String name, String title, boolean trustedContent, String file,
                   boolean installed, String localStorageId)
    {
        super(modificationKey, name, installed, localStorageId);
        _title = title;
        _trustedContent = trustedContent;
        _file = file;
    }

    public String getName()
    {
        return getId();
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    /**
     * Trusted articles may use the native bridge from their web content.
     */
    public boolean isTrustedContent()
    {
        return _trustedContent;
    }

    public void setTrustedContent(boolean trustedContent)
    {
        _trustedContent = trustedContent;
    }

    /**
     * @return the article file's path, relative to the folio dir
     */
    public String getFile()
    {
        return _file;
    }

    public void setFile(String file)
    {
        _file = file;
    }

    public List<Tile> getTiles()
    {
        return _tiles;
    }

    public List<WebviewOverlay> getOverlays()
    {
        return _overlays;
    }

    public boolean isParsed()
    {
        return _parsed;
    }

    public void setParsed(boolean parsed)
    {
        _parsed = parsed;
    }

    public synchronized void setNamedAnchor(String namedAnchor)
    {
        _namedAnchor = namedAnchor;
    }

    /**
     * The anchor to scroll to once, when the article is shown.
     */
    public synchronized String getAndResetNamedAnchor()
    {
        String namedAnchor = _namedAnchor;
        _namedAnchor = null;
        return namedAnchor;
    }
}
