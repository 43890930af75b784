package com.callazo.model;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.ObjectGraph;

/**
 * Creates folios injected from the application graph and post-constructed, like the ones that
 * the DAO loads.
 */
@Singleton
public class FolioFactory
{
    @Inject
    ObjectGraph _applicationGraph;

    @Inject
    public FolioFactory()
    {
    }

    public Folio createFolio(String id)
    {
        Folio folio = new Folio(id);
        _applicationGraph.inject(folio);
        folio.postConstruct();
        return folio;
    }
}
