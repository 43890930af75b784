package com.callazo.model;

import com.callazo.utils.ModificationKey;

/**
 * A part of a folio, keyed by its id in the folio's parts map. It shares the folio's key.
 */
public abstract class FolioPart extends ContentImpl
{
    private final String _id;
    private final String _localStorageId;
    private boolean _installed;

    protected FolioPart(ModificationKey modificationKey, String id, boolean installed, String localStorageId)
    {
        super(modificationKey);
        _id = id;
        _installed = installed;
        _localStorageId = localStorageId;
    }

    public String getId()
    {
        return _id;
    }

    public boolean isInstalled()
    {
        return _installed;
    }

    public void setInstalled(ModificationKey modificationKey, boolean installed)
    {
        checkKey(modificationKey);
        _installed = installed;
    }

    public String getLocalStorageId()
    {
        return _localStorageId;
    }
}
