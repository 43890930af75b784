/*
 * Shows one switch that mirrors TrackerService's enabled flag and writes each toggle straight back
 * to the service.
 */
package com.callazo.library.settings;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.callazo.MainApplication;
import com.callazo.R;
import com.callazo.analytics.TrackerService;
import com.callazo.utils.DpsActivity;

import javax.inject.Inject;

/**
 * The viewer settings: whether analytics tracking is on.
 */
public class SettingsActivity extends DpsActivity {
    @Inject TrackerService _trackerService;

    public SettingsActivity() {
        // Injects in the constructor so that _trackerService is set before onCreate reads it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        Switch analyticsSwitch = (Switch) findViewById(R.id.analyticsSwitch);
        // Set before the listener is attached, so showing the stored state does not call
        // setTrackerEnabled.
        analyticsSwitch.setChecked(_trackerService.getTrackerEnabled());
        analyticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                _trackerService.setTrackerEnabled(isChecked);
            }
        });
    }
}
