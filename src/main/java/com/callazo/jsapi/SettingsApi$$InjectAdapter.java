package com.callazo.jsapi;

import com.callazo.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.callazo.jsapi.SettingsApi}
 */
public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi> implements MembersInjector<SettingsApi>, Provider<SettingsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public SettingsApi$$InjectAdapter() {
    // The provide key is set, so Dagger can construct SettingsApi through get(). Members-only
    // bindings cannot do that.
    super("com.callazo.jsapi.SettingsApi", "members/com.callazo.jsapi.SettingsApi", false, SettingsApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.callazo.analytics.TrackerService", SettingsApi.class);
    // Superclass members binding, so that JsApiService fields get injected after construction.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.callazo.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  /**
   * Adds the bindings this binding depends on to the given sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // trackerService is a constructor argument, so it goes into getBindings. The supertype is only
    // a members dependency.
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code com.callazo.jsapi.SettingsApi}.
   * This method is called by Dagger when injecting the field, parameter, or method associated with
   * this dependency.
   */
  @Override public SettingsApi get() {
    // The instance is built with the tracker first, then its superclass fields are injected.
    // SettingsApi has no @Inject fields of its own.
    SettingsApi result = new SettingsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects the members of the given instance's superclass.
   *
   * @param instance An object to inject.
   */
  @Override public void injectMembers(SettingsApi instance) {
    supertype.injectMembers(instance);
  }
}
