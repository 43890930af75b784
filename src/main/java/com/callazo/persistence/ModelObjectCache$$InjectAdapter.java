/*
 * Dagger binding for ModelObjectCache, which has a no-argument constructor, so every dependency is
 * a member injection. attach must run first to resolve the ObjectGraph binding and the superclass
 * members binding. get then constructs the cache and calls injectMembers.
 */
package com.callazo.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This adapter is not intended to be referenced by application classes.
 */
public final class ModelObjectCache$$InjectAdapter
    extends Binding<ModelObjectCache>
    implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache>
{
  private Binding<ObjectGraph> applicationGraph;
  private Binding<ReferenceObjectCache> superBinding;

  public ModelObjectCache$$InjectAdapter() {
    super("com.callazo.persistence.ModelObjectCache", "members/com.callazo.persistence.ModelObjectCache", true, ModelObjectCache.class);
  }

  @Override
  public void attach(Linker linker) {
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class);
    superBinding = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // No get dependencies are added because nothing is passed to the constructor.
    injectMembersBindings.add(applicationGraph);
    injectMembersBindings.add(superBinding);
  }

  @Override
  public ModelObjectCache get() {
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ModelObjectCache object) {
    // Hands the cache the object graph itself, which ModelObjectCache.put uses to inject newly
    // cached models.
    object.applicationGraph = applicationGraph.get();
    superBinding.injectMembers(object);
  }

}
