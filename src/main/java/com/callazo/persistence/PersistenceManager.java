/*
 * Creates ORMLite DAOs against the single open helper's connection source, each attached to the
 * shared ModelObjectCache.
 */
package com.callazo.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceManager {
	@Inject
	ModelObjectCache _modelObjectCache;

	@Inject
	ApplicationOpenHelper _helper;

	@Inject
	public PersistenceManager() {

	}

	public <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> idClazz) throws SQLException {
		ConnectionSource connectionSource=_helper.getConnectionSource();
		// Creates the model's table if it is missing, so a DAO for a new model class works without
		// onCreate or an upgrade.
		TableUtils.createTableIfNotExists(connectionSource, clazz);
		Dao<T, ID> dao=DaoManager.createDao(connectionSource, clazz);
		// Routes cached objects through ModelObjectCache.put, which injects them.
		dao.setObjectCache(_modelObjectCache);
		return dao;
	}

	/// Convenience overload for models keyed by String ids.
	public <T> Dao<T, String> createDao(Class<T> clazz) throws SQLException { return createDao(clazz,String.class); }
}
