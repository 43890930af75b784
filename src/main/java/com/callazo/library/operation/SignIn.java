package com.callazo.library.operation;

import com.callazo.entitlement.EntitlementService;

import javax.inject.Inject;

/**
 * Signs the user in through the EntitlementService. Empty or refused credentials end in the
 * throwable and leave the user signed out.
 */
public class SignIn extends Operation<Void>
{
    @Inject
    EntitlementService _entitlementService;

    private final String _username;
    private final String _password;

    SignIn(OperationOwner owner, String username, String password)
    {
        super(owner, true);
        _username = username;
        _password = password;
    }

    @Override
    protected void work() throws Exception
    {
        _entitlementService.signIn(_username, _password);
    }
}
