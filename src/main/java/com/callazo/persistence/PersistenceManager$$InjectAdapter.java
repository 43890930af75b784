/*
 * Dagger binding for PersistenceManager that builds it with its no-argument constructor, then sets
 * its two package-private fields from the resolved cache and helper bindings. attach must run
 * before get or injectMembers. Since both dependencies are fields, getDependencies reports them
 * only as member-injection bindings.
 */
package com.callazo.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This adapter is not intended to be referenced by application classes.
 */
public final class PersistenceManager$$InjectAdapter
    extends Binding<PersistenceManager>
    implements MembersInjector<PersistenceManager>, Provider<PersistenceManager>
{
  private Binding<ModelObjectCache> _modelObjectCache;
  private Binding<ApplicationOpenHelper> _helper;

  public PersistenceManager$$InjectAdapter() {
    super("com.callazo.persistence.PersistenceManager", "members/com.callazo.persistence.PersistenceManager", true, PersistenceManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("com.callazo.persistence.ModelObjectCache", PersistenceManager.class);
    _helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.callazo.persistence.ApplicationOpenHelper", PersistenceManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_modelObjectCache);
    injectMembersBindings.add(_helper);
  }

  @Override
  public PersistenceManager get() {
    PersistenceManager result = new PersistenceManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PersistenceManager object) {
    // Both values come from singleton bindings, so every PersistenceManager built here shares one
    // cache and one helper.
    object._modelObjectCache = _modelObjectCache.get();
    // No superclass members binding is requested here, since PersistenceManager extends only
    // Object.
    object._helper = _helper.get();
  }

}
