/*
 * Built by OperationFactory with the LibraryModel as owner; the factory fills _entitlementService
 * from the application graph before work uses it.
 */
package com.callazo.library.operation;

import com.callazo.entitlement.EntitlementService;

import javax.inject.Inject;

/**
 * Signs the user out through the EntitlementService.
 */
public class SignOut extends Operation<Void>
{
    @Inject
    EntitlementService _entitlementService;

    SignOut(OperationOwner owner)
    {
        super(owner, true);
    }

    @Override
    protected void work()
    {
        _entitlementService.signOut();
    }
}
