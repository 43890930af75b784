package com.callazo.model;

import com.callazo.utils.ModificationKey;

/**
 * Base of the library content. The key is handed out only to whoever may change the protected
 * state; setters that need it call checkKey, which compares by identity.
 */
public abstract class ContentImpl
{
    private final ModificationKey modificationKey;

    protected ContentImpl()
    {
        this(new ModificationKey());
    }

    /**
     * Shares a key with other content, so one key modifies all of it (a folio and its parts).
     */
    protected ContentImpl(ModificationKey modificationKey)
    {
        this.modificationKey = modificationKey;
    }

    public boolean validateKey(ModificationKey modificationKey)
    {
        return modificationKey == this.modificationKey;
    }

    protected void checkKey(ModificationKey modificationKey)
    {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
    }

    /**
     * For content in this package that creates parts sharing the key.
     */
    ModificationKey getModificationKey()
    {
        return modificationKey;
    }
}
