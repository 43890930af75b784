package com.callazo.model;

import android.net.Uri;

import com.callazo.MainApplication;
import com.callazo.foliomodel.SupportedOrientations;
import com.callazo.persistence.PersistenceManager;
import com.callazo.persistence.Persistable;
import com.callazo.persistence.PostConstruct;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;
import com.callazo.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

/**
 * A folio of the library, persisted with OrmLite (fields listed in res/raw/ormlite_config). Its
 * articles are stored in one column through FolioPartType. Created by FolioFactory or loaded by
 * the DAO; either way it is injected and post-constructed once, which gives it its changed signal.
 */
public class Folio extends ContentImpl implements PostConstruct, Persistable
{
    private String _id;
    private String _localStorageId;
    private String _title;
    private String _description;
    private String _previewUrl;
    private int _version = 0;
    /** The version that was installed, -1 when not installed. */
    private int _installedVersion = -1;
    private boolean _shouldPersist = true;
    private boolean _viewable = false;
    private String _volumeId;
    /** null until a reading position is saved. */
    private Integer _savedFocusIndex;
    private boolean _rightBinding = false;
    private SupportedOrientations _supportedOrientations = SupportedOrientations.BOTH;
    private String _folioDir;
    private List<Article> _articles = new ArrayList<Article>();

    private final Map<String, FolioPart> _partsMap = new LinkedHashMap<String, FolioPart>();
    private SignalFactory.SignalImpl<List<PropertyChange<Folio>>> _changedSignal = null;

    @Inject
    SignalFactory _signalFactory;

    /**
     * For OrmLite; a loaded folio gets a fresh key.
     */
    Folio()
    {
    }

    Folio(String id)
    {
        _id = id;
        _localStorageId = UUID.randomUUID().toString();
    }

    public static Dao<Folio, String> getDao() throws SQLException
    {
        return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).createDao(Folio.class);
    }

    /**
     * Creates the changed signal and, for a loaded folio, re-creates the parts read from the
     * database so that they share this folio's key.
     */
    @Override
    public void postConstruct()
    {
        _changedSignal = _signalFactory.createSignal();
        List<Article> loadedArticles = _articles;
        _articles = new ArrayList<Article>();
        _partsMap.clear();
        for (Article article : loadedArticles) {
            addArticle(new Article(getModificationKey(), article.getName(), article.getTitle(), article.isTrustedContent(),
                    article.getFile(), article.isInstalled(), article.getLocalStorageId()));
        }
    }

    /**
     * True only until postConstruct ran.
     */
    @Override
    public boolean shouldPostConstruct()
    {
        return _changedSignal == null;
    }

    public void persist() throws SQLException
    {
        getDao().createOrUpdate(this);
    }

    public void unpersist() throws SQLException
    {
        getDao().delete(this);
    }

    public Signal<List<PropertyChange<Folio>>> getChangedSignal()
    {
        return _changedSignal;
    }

    private void changed(String propertyName, Object oldValue, Object newValue)
    {
        if (!Objects.equals(oldValue, newValue)) {
            _changedSignal.dispatch(PropertyChange.createList(this, propertyName, oldValue, newValue));
        }
    }

    public String getId()
    {
        return _id;
    }

    public String getLocalStorageId()
    {
        return _localStorageId;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        String oldValue = _title;
        _title = title;
        changed("title", oldValue, title);
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        String oldValue = _description;
        _description = description;
        changed("description", oldValue, description);
    }

    public String getPreviewUrl()
    {
        return _previewUrl;
    }

    public void setPreviewUrl(String previewUrl)
    {
        String oldValue = _previewUrl;
        _previewUrl = previewUrl;
        changed("previewUrl", oldValue, previewUrl);
    }

    public int getVersion()
    {
        return _version;
    }

    public void setVersion(int version)
    {
        int oldValue = _version;
        _version = version;
        changed("version", oldValue, version);
    }

    public int getInstalledVersion()
    {
        return _installedVersion;
    }

    public boolean isInstalled()
    {
        return _installedVersion > -1;
    }

    /**
     * Installing records the current version as the installed one.
     */
    public void setInstalled(ModificationKey modificationKey, boolean installed)
    {
        checkKey(modificationKey);
        int oldValue = _installedVersion;
        _installedVersion = installed ? _version : -1;
        changed("installedVersion", oldValue, _installedVersion);
    }

    public boolean shouldPersist()
    {
        return _shouldPersist;
    }

    /**
     * A folio that should not persist is still kept by the library while it is installed.
     */
    public void setShouldPersist(boolean shouldPersist)
    {
        _shouldPersist = shouldPersist;
    }

    public boolean isViewable()
    {
        return _viewable;
    }

    public void setViewable(ModificationKey modificationKey, boolean viewable)
    {
        checkKey(modificationKey);
        boolean oldValue = _viewable;
        _viewable = viewable;
        changed("viewable", oldValue, viewable);
    }

    /**
     * @return the id of the storage volume holding the folio's content (see StorageUtils)
     */
    public String getVolumeId()
    {
        return _volumeId;
    }

    public void setVolumeId(ModificationKey modificationKey, String volumeId)
    {
        checkKey(modificationKey);
        String oldValue = _volumeId;
        _volumeId = volumeId;
        changed("volumeId", oldValue, volumeId);
    }

    public ScrollPosition getScrollPosition()
    {
        Integer savedFocusIndex = _savedFocusIndex;
        return savedFocusIndex == null ? ScrollPosition.BEGINNING : new ScrollPosition(savedFocusIndex);
    }

    public void setScrollPosition(ScrollPosition scrollPosition)
    {
        _savedFocusIndex = ScrollPosition.BEGINNING.equals(scrollPosition) ? null : scrollPosition.getFocusIndex();
    }

    public boolean isRightBinding()
    {
        return _rightBinding;
    }

    public void setRightBinding(boolean rightBinding)
    {
        _rightBinding = rightBinding;
    }

    public SupportedOrientations getSupportedOrientations()
    {
        return _supportedOrientations;
    }

    public void setSupportedOrientations(SupportedOrientations supportedOrientations)
    {
        _supportedOrientations = supportedOrientations;
    }

    public Uri getFolioDir()
    {
        return _folioDir == null ? null : Uri.parse(_folioDir);
    }

    public void setFolioDir(Uri folioDir)
    {
        _folioDir = folioDir == null ? null : folioDir.toString();
    }

    public List<Article> getArticles()
    {
        return _articles;
    }

    /**
     * @return name:part for the folio's parts
     */
    public Map<String, FolioPart> getPartsMap()
    {
        return _partsMap;
    }

    /**
     * Creates an article that shares this folio's key; add it with addArticle.
     */
    public Article createArticle(String name)
    {
        return new Article(getModificationKey(), name, null, false, null, false, UUID.randomUUID().toString());
    }

    public void addArticle(Article article)
    {
        _articles.add(article);
        _partsMap.put(article.getName(), article);
    }
}
