package com.callazo.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * JavaScript service named "readingService". It announces itself to the page with its path; it has no
 * methods, so the base class logs every action as unsupported.
 */
@Singleton
public class ReadingApi extends JsApiService {

    @Inject
    ReadingApi() {
    }

    @Override
    public String getName() {
        return "readingService";
    }
}
