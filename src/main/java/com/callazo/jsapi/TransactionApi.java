package com.callazo.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * JavaScript service named "transactionService". It announces itself to the page with its path; it has no
 * methods, so the base class logs every action as unsupported.
 */
@Singleton
public class TransactionApi extends JsApiService {

    @Inject
    TransactionApi() {
    }

    @Override
    public String getName() {
        return "transactionService";
    }
}
