/*
 * Supplies ConfigurationApi to the Dagger graph. attach resolves the DeviceUtils and
 * ExternalIntentHandler bindings plus the JsApiService members binding. getDependencies lists the
 * two constructor dependencies apart from the members one. get passes both to the public
 * constructor and then applies superclass member injection. attach must have filled the bindings
 * before get or injectMembers runs.
 */
package com.callazo.jsapi;

import com.callazo.utils.DeviceUtils;
import com.callazo.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for a {@code ConfigurationApi} that injects the
 * {@code @Inject}-annotated constructor (if any), fields and methods.
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi>
    implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public ConfigurationApi$$InjectAdapter() {
    // The false flag leaves the binding unscoped, so each get builds a new ConfigurationApi. This
    // matches the class, which carries no @Singleton.
    super("com.callazo.jsapi.ConfigurationApi", "members/com.callazo.jsapi.ConfigurationApi", false, ConfigurationApi.class);
  }

  @Override
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.callazo.utils.DeviceUtils", ConfigurationApi.class);
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.callazo.utils.ExternalIntentHandler", ConfigurationApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.callazo.jsapi.JsApiService", ConfigurationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConfigurationApi get() {
    // Argument order must match the constructor: DeviceUtils first, then ExternalIntentHandler.
    ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigurationApi object) {
    supertype.injectMembers(object);
  }

}
