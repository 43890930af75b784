/*
 * A base activity that records itself as the current activity on resume. It also dispatches its
 * pause and resume on the ActivityLifecycleService signals.
 */
package com.callazo.utils;

import android.app.Activity;

import com.callazo.MainApplication;

/**
 * Base activity: records the resumed activity on MainApplication and tells the
 * ActivityLifecycleService of pauses and resumes.
 */
public class DpsActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(this);
        lifecycleService()._resumedSignal.dispatch(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared only while this activity is still the recorded one, so another activity recorded
        // since then is kept.
        if (MainApplication.getCurrentActivity() == this) {
            MainApplication.setCurrentActivity(null);
        }
        lifecycleService()._pausedSignal.dispatch(this);
    }

    private ActivityLifecycleService lifecycleService() {
        // Looked up from the application graph on each call rather than stored in a field.
        return MainApplication.getApplication().getApplicationGraph().get(ActivityLifecycleService.class);
    }
}
