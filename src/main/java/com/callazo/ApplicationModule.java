/*
 * Supplies the graph's root bindings from the MainApplication it is built with: the application as
 * Context, the application's own ObjectGraph, and the injected EntitlementService as the
 * AuthenticationProvider. The injects list is what makes the listed activities, views, operations
 * and services injectable through the graph. library = true tells Dagger 1 not to report provided
 * bindings that no listed type uses.
 */
package com.callazo;

import android.content.Context;

import com.callazo.analytics.TrackerService;
import com.callazo.auth.AuthenticationProvider;
import com.callazo.entitlement.EntitlementService;
import com.callazo.foliomodel.parser.FolioXmlReader;
import com.callazo.folioview.FolioActivity;
import com.callazo.jsapi.ReadingApiMediator;
import com.callazo.library.CoverGridView;
import com.callazo.library.EntitlementBannerApiMediator;
import com.callazo.library.model.LibraryModel;
import com.callazo.library.operation.FolioParse;
import com.callazo.library.operation.LibraryUpdate;
import com.callazo.library.operation.OperationFactory;
import com.callazo.library.operation.SignIn;
import com.callazo.library.operation.SignOut;
import com.callazo.library.operation.Subscribe;
import com.callazo.library.settings.SettingsActivity;
import com.callazo.model.Folio;
import com.callazo.model.Subscription;
import com.callazo.persistence.PersistenceManager;
import com.callazo.signal.SignalFactory;
import com.callazo.utils.ActivityLifecycleService;
import com.callazo.utils.concurrent.BackgroundExecutor;
import com.callazo.web.WebViewUtils;
import com.callazo.webview.DpsWebViewClient;
import com.callazo.webview.DpsWebViewGestureListener;
import com.callazo.webview.DpsWebViewJavascriptInterface;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

/**
 * The application's Dagger module. Its adapter, ApplicationModule$$ModuleAdapter, is written by
 * hand like the project's $$InjectAdapter classes and reads the injects list from this annotation.
 */
@Module(
    injects = {
        LibraryActivity.class,
        FolioActivity.class,
        SettingsActivity.class,
        CoverGridView.class,
        DpsWebViewClient.class,
        DpsWebViewJavascriptInterface.class,
        DpsWebViewGestureListener.class,
        ReadingApiMediator.class,
        EntitlementBannerApiMediator.class,
        Folio.class,
        Subscription.class,
        LibraryUpdate.class,
        SignIn.class,
        SignOut.class,
        Subscribe.class,
        FolioParse.class,
        PersistenceManager.class,
        ActivityLifecycleService.class,
        WebViewUtils.class,
        TrackerService.class,
        SignalFactory.class,
        LibraryModel.class,
        OperationFactory.class,
        BackgroundExecutor.class,
        FolioXmlReader.class,
    },
    library = true
)
public class ApplicationModule {
    // Given once at construction and used by each provider; it is the same object that builds the
    // graph from this module.
    private final MainApplication _application;

    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    @Provides
    Context provideContext() {
        return _application;
    }

    @Provides
    ObjectGraph provideObjectGraph() {
        // Returns whatever the application holds when asked. That is null until ObjectGraph.create
        // in MainApplication.onCreate has returned and been assigned.
        return _application.getApplicationGraph();
    }

    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        // Hands back the EntitlementService object itself, so anything asking for
        // AuthenticationProvider receives that same service. This compiles only because
        // EntitlementService implements AuthenticationProvider.
        return entitlementService;
    }
}
