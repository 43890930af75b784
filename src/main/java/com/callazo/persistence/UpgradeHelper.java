package com.callazo.persistence;

import android.database.sqlite.SQLiteDatabase;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * Upgrades the database to a new version by dropping the model tables; PersistenceManager.createDao
 * creates them again, and the library reloads from the servers.
 */
public class UpgradeHelper
{
    @Inject
    public UpgradeHelper()
    {
    }

    public void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        DpsLog.i(DpsLogCategory.DATABASE, "Upgrading database from version %d to %d", oldVersion, newVersion);
        database.execSQL("DROP TABLE IF EXISTS folio");
        database.execSQL("DROP TABLE IF EXISTS subscription");
    }
}
