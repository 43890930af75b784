/*
 * Opens the app's ORMLite-backed SQLite database using a generated table config resource, and
 * allows only one instance. The constructor also registers two custom field persisters. onCreate
 * creates no tables, and onUpgrade hands version changes to the injected UpgradeHelper.
 */
package com.callazo.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callazo.R;
import com.callazo.persistence.datatypes.FolioPartType;
import com.callazo.persistence.datatypes.OperationType;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper
{
   private static final AtomicInteger _instanceCount = new AtomicInteger(0);
   private static final String DATABASE_NAME = "com.callazo.db";
   /**
    * Raising this number makes onUpgrade run with the stored and new versions.
    */
   private static final int DATABASE_VERSION = 7;
   @Inject
   UpgradeHelper _upgradeHelper;

   @Inject
   public ApplicationOpenHelper(Context context) {
      super(context,DATABASE_NAME,null,DATABASE_VERSION,R.raw.ormlite_config);
      if(_instanceCount.incrementAndGet()!=1) {
         // Undoes this attempt's increment so the count still reflects the single existing
         // instance before throwing.
         _instanceCount.decrementAndGet();
         throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
      }
      DataPersisterManager.registerDataPersisters(FolioPartType.getSingleton());
      DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
   }

   @Override
   public void onCreate(SQLiteDatabase sqLiteDatabase,ConnectionSource connectionSource) {
   }

   @Override
   public void onUpgrade(SQLiteDatabase sqLiteDatabase,ConnectionSource connectionSource,int oldVer,int newVer) {
      // Relies on _upgradeHelper having been field-injected before the database is first opened.
      _upgradeHelper.upgradeDatabase(sqLiteDatabase,oldVer,newVer);
   }

}
