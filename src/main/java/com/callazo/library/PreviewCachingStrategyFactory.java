/*
 * Singleton factory that makes a PreviewCachingStrategy for a given CoverGridView and passes each
 * one the FolioPreviewProvider that was field-injected into this factory.
 */
package com.callazo.library;

import com.callazo.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory
{
    @Inject
    public PreviewCachingStrategyFactory()
    {
    }

    public PreviewCachingStrategy create(CoverGridView coverGridView)
    {
        return new PreviewCachingStrategy(coverGridView, _folioPreviewProvider);
    }

    @Inject
    FolioPreviewProvider _folioPreviewProvider;
}
