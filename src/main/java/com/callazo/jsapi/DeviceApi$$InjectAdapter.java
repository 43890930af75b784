/*
 * Supplies DeviceApi to the Dagger graph. attach resolves DeviceUtils, NetworkUtils and
 * PurchasingServiceFactory along with the JsApiService members binding. getDependencies lists the
 * three as construction dependencies and the members binding separately. get builds the object and
 * then injects superclass members. attach has to run first, because get and injectMembers use the
 * fields it sets.
 */
package com.callazo.jsapi;

import com.callazo.purchasing.PurchasingServiceFactory;
import com.callazo.utils.DeviceUtils;
import com.callazo.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for a {@code DeviceApi} that injects the
 * {@code @Inject}-annotated constructor (if any), fields and methods.
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi>
    implements MembersInjector<DeviceApi>, Provider<DeviceApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<NetworkUtils> networkUtils;
  private Binding<PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    // The true flag marks a singleton binding, matching the @Singleton annotation on DeviceApi.
    super("com.callazo.jsapi.DeviceApi", "members/com.callazo.jsapi.DeviceApi", true, DeviceApi.class);
  }

  @Override
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.callazo.utils.DeviceUtils", DeviceApi.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.callazo.utils.NetworkUtils", DeviceApi.class);
    purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.callazo.purchasing.PurchasingServiceFactory", DeviceApi.class);
    // A members-only request: it applies JsApiService's injectable members to an already
    // constructed object and does not create one.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.callazo.jsapi.JsApiService", DeviceApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(networkUtils);
    getBindings.add(purchasingServiceFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DeviceApi get() {
    // Argument order follows the constructor: device utilities, network utilities, then the
    // purchasing factory.
    DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DeviceApi object) {
    supertype.injectMembers(object);
  }

}
