/*
 * Supplies AnalyticsApi to the Dagger object graph. attach resolves the TrackerService binding and
 * the JsApiService members binding, and getDependencies reports both of them. get builds the
 * instance through the constructor and then applies superclass member injection. attach must run
 * before get or injectMembers, because both read the bindings it fills.
 */
package com.callazo.jsapi;

import com.callazo.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for a {@code AnalyticsApi} that injects the
 * {@code @Inject}-annotated constructor (if any), fields and methods.
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi>
    implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public AnalyticsApi$$InjectAdapter() {
    // The true flag marks the binding as singleton, which matches the @Singleton annotation on
    // AnalyticsApi.
    super("com.callazo.jsapi.AnalyticsApi", "members/com.callazo.jsapi.AnalyticsApi", true, AnalyticsApi.class);
  }

  @Override
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.callazo.analytics.TrackerService", AnalyticsApi.class);
    // Requests the members-only key, so only the injectable members of JsApiService are applied to
    // an existing object and no new instance is created.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.callazo.jsapi.JsApiService", AnalyticsApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AnalyticsApi get() {
    AnalyticsApi result = new AnalyticsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsApi object) {
    supertype.injectMembers(object);
  }

}
