package com.callazo.folioview.controller;

import android.app.ActionBar;
import android.app.Activity;
import android.view.WindowManager;

import com.callazo.model.Folio;
import com.callazo.utils.concurrent.ThreadUtils;

/**
 * The reader's HUD is the activity's action bar, titled with the folio and with home leading to the
 * library. The reader is full screen while the HUD is hidden.
 */
public class HudViewController {
    static final long HUD_HIDE_DELAY_MS = 3000L;

    private final Activity _activity;
    private final ThreadUtils _threadUtils;

    private final Runnable _hideHudRunnable = new Runnable() {
        @Override
        public void run() {
            hideHud();
        }
    };

    HudViewController(Activity activity, Folio folio, ThreadUtils threadUtils) {
        _activity = activity;
        _threadUtils = threadUtils;

        ActionBar actionBar = _activity.getActionBar();
        actionBar.setTitle(folio.getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void showHud() {
        _activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        _activity.getActionBar().show();
    }

    public void hideHud() {
        _threadUtils.removeCallbacks(_hideHudRunnable);
        _activity.getActionBar().hide();
        _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public boolean hudIsVisible() {
        return _activity.getActionBar().isShowing();
    }

    /**
     * Hides the HUD after a delay; a new start replaces a pending one.
     */
    public void startHudTimer() {
        _threadUtils.postOnUiThread(_hideHudRunnable, HUD_HIDE_DELAY_MS, true);
    }
}
