package com.callazo.configuration;

import android.content.Context;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The viewer's settings, read from assets/settings.properties. A Java system property of the
 * same name overrides the file, so a run can point the server URLs at another host.
 */
@Singleton
public class SettingsService {
    static final String SETTINGS_ASSET = "settings.properties";

    private final Properties _properties = new Properties();

    @Inject
    public SettingsService(Context context) {
        try {
            InputStream stream = context.getAssets().open(SETTINGS_ASSET);
            try {
                _properties.load(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.ACTIVITY, e, "Cannot read %s", SETTINGS_ASSET);
        }
    }

    public String getString(String key) {
        return System.getProperty(key, _properties.getProperty(key));
    }

    /**
     * The setting as a Boolean, or null when it is not set.
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    public boolean isAdobeContentViewer() {
        return Boolean.TRUE.equals(getBoolean("IsContentViewer"));
    }
}
