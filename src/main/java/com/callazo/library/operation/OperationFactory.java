package com.callazo.library.operation;

import com.callazo.library.model.LibraryModel;
import com.callazo.model.Folio;
import com.callazo.purchasing.PurchasingService;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Builds operations and fills their @Inject fields from the application graph. The operations are
 * returned unstarted.
 */
@Singleton
public class OperationFactory
{
    @Inject
    ObjectGraph _applicationGraph;

    /**
     * A Provider, because LibraryModel itself is built with this factory.
     */
    @Inject
    Provider<LibraryModel> _libraryModelProvider;

    @Inject
    public OperationFactory()
    {
    }

    public LibraryUpdate createUpdate(OperationOwner owner)
    {
        return inject(new LibraryUpdate(owner));
    }

    /**
     * @param owner the owner, or null for the LibraryModel
     */
    public SignIn createSignIn(String username, String password, OperationOwner owner)
    {
        return inject(new SignIn(owner != null ? owner : _libraryModelProvider.get(), username, password));
    }

    public SignOut createSignOut()
    {
        return inject(new SignOut(_libraryModelProvider.get()));
    }

    public Subscribe createSubscribe(OperationOwner owner, String productId, PurchasingService.PurchaseResponse purchaseResponse)
    {
        return inject(new Subscribe(owner, productId, purchaseResponse));
    }

    public FolioParse createFolioParse(Folio folio, int startingIndex)
    {
        return inject(new FolioParse(folio, startingIndex));
    }

    private <T> T inject(T operation)
    {
        _applicationGraph.inject(operation);
        return operation;
    }
}
