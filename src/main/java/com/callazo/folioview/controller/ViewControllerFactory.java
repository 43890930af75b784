/*
 * Hands its injected view model, content factory and thread utilities to each new HUD and folio
 * controller, so every controller built for an activity shares the one set this singleton holds.
 */
package com.callazo.folioview.controller;

import android.app.Activity;

import com.callazo.content.ContentFactory;
import com.callazo.folioview.model.FolioViewModel;
import com.callazo.model.Folio;
import com.callazo.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the reader's controllers for one activity and folio.
 */
@Singleton
public class ViewControllerFactory {
    @Inject FolioViewModel _viewModel;
    @Inject ContentFactory _contentFactory;
    @Inject ThreadUtils _threadUtils;

    @Inject
    public ViewControllerFactory() {
    }

    /**
     * The HUD controller sets the title on the activity's action bar as it is built, so the
     * activity must already have an action bar.
     */
    public HudViewController createHudViewController(Activity activity, Folio folio) {
        return new HudViewController(activity, folio, _threadUtils);
    }

    public FolioViewController createFolioController(Folio folio, Activity activity) {
        return new FolioViewController(folio, activity, _viewModel, _contentFactory, _threadUtils);
    }
}
