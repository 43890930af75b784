package com.callazo.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * JavaScript service named "folioDataService". It announces itself to the page with its path; it has no
 * methods, so the base class logs every action as unsupported.
 */
@Singleton
public class FolioDataApi extends JsApiService {

    @Inject
    FolioDataApi() {
    }

    @Override
    public String getName() {
        return "folioDataService";
    }
}
