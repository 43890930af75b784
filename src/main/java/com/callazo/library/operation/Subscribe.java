/*
 * Created by OperationFactory, which injects _libraryModel; work checks the purchase, adds a new
 * subscription to the model under this operation's key, then stores it through its DAO.
 */
package com.callazo.library.operation;

import com.callazo.library.model.LibraryModel;
import com.callazo.model.Subscription;
import com.callazo.purchasing.PurchasingService;

import java.util.Collections;

import javax.inject.Inject;

/**
 * Records a subscription to a product, with no end date, only for a paid purchase response.
 */
public class Subscribe extends Operation<Void>
{
    @Inject
    LibraryModel _libraryModel;

    private final String _productId;
    private final PurchasingService.PurchaseResponse _purchaseResponse;

    Subscribe(OperationOwner owner, String productId, PurchasingService.PurchaseResponse purchaseResponse)
    {
        super(owner, true);
        _productId = productId;
        _purchaseResponse = purchaseResponse;
    }

    @Override
    protected void work() throws Exception
    {
        // A null or unpaid response fails the operation before the model is touched, so nothing is
        // added or stored.
        if (_purchaseResponse == null || !_purchaseResponse.isPaid()) {
            throw new IllegalStateException("No paid purchase of " + _productId);
        }

        Subscription subscription = new Subscription(_productId);
        // The model is changed first; if persist then throws, the model already holds the
        // subscription.
        _libraryModel.addSubscriptions(getModificationKey(), Collections.singletonList(subscription));
        subscription.persist();
    }
}
