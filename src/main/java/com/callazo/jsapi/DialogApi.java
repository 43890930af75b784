package com.callazo.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * JavaScript service named "dialogService". It announces itself to the page with its path; it has no
 * methods, so the base class logs every action as unsupported.
 */
@Singleton
public class DialogApi extends JsApiService {

    @Inject
    DialogApi() {
    }

    @Override
    public String getName() {
        return "dialogService";
    }
}
