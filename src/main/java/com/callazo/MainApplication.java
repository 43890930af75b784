/*
 * Keeps process-wide statics: the application instance and the activity that callers register as
 * current. getApplication, getAppContext and getApplicationGraph all return null until onCreate
 * has run. onCreate builds the one ObjectGraph from an ApplicationModule bound to this instance.
 */
package com.callazo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import dagger.ObjectGraph;

/**
 * The application: builds the Dagger graph from ApplicationModule and tracks the resumed activity.
 */
public class MainApplication extends Application {
    public static final String VIEWER_VERSION = "1.0";

    private static MainApplication _application;
    private static Activity _currentActivity;

    private ObjectGraph _applicationGraph;

    public static MainApplication getApplication() {
        return _application;
    }

    public static Context getAppContext() {
        return _application;
    }

    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        _currentActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _application = this;
        // Cleared on each create, so no activity is reported as current until one calls
        // setCurrentActivity.
        _currentActivity = null;
        // Assigned only after create returns, which is why ApplicationModule's ObjectGraph
        // provider sees null before this point.
        _applicationGraph = ObjectGraph.create(new ApplicationModule(this));
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }
}
