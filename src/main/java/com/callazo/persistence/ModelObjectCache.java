/*
 * ORMLite object cache that injects newly stored models via the application graph and runs
 * postConstruct when they ask for it; silentPut skips both.
 */
package com.callazo.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

	@Inject
	ObjectGraph applicationGraph;

	@Inject
	public ModelObjectCache() {
		super(true);
	}

	@Override
	public <T, ID> void put(Class<T> clazz, ID id, T data) {
		// Only newly cached instances get injected and post-constructed.
		T existing=get(clazz, id);
		// Identity check: storing the same instance again skips injection, while a different
		// instance for the same id is processed.
		if(existing != data) {
			super.put(clazz,id,data);
			if(data instanceof PostConstruct && ((PostConstruct)data).shouldPostConstruct()) {
				applicationGraph.inject(data);
				((PostConstruct)data).postConstruct();
			}
		}
	}

	public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
		super.put(clazz,id,data);
	}
}
