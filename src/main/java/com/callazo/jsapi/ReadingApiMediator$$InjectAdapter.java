package com.callazo.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.callazo.jsapi.ReadingApiMediator}
 */
public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator> implements MembersInjector<ReadingApiMediator> {
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  private Binding<JsApiMediator> supertype;

  public ReadingApiMediator$$InjectAdapter() {
    // The provide key is null, so this binding can only inject members into an existing instance.
    // It cannot construct one, because the constructor takes a WebView. The false marks it as not
    // a singleton.
    super(null, "members/com.callazo.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // attach must run before getDependencies or injectMembers. Until it does, these binding fields
    // are null.
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.callazo.jsapi.TransactionApi", ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.callazo.jsapi.DialogApi", ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.callazo.jsapi.DeviceApi", ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.callazo.jsapi.ConfigurationApi", ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.callazo.jsapi.AnalyticsApi", ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding("com.callazo.jsapi.ReadingApi", ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("com.callazo.jsapi.FolioDataApi", ReadingApiMediator.class);
    // This requests the superclass members binding so that the @Inject fields of JsApiMediator are
    // filled too. The true marks the request as library, and the false means the superclass need
    // not have injections.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.callazo.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
  }

  /**
   * Adds the bindings this binding depends on to the given sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings, because none of
    // them is a constructor argument.
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(_readingApi);
    injectMembersBindings.add(_folioDataApi);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the
   * given instance, then injects the members of its superclass.
   *
   * @param instance An object to inject.
   * @throws NullPointerException if {@code instance} is {@code null}
   */
  @Override public void injectMembers(ReadingApiMediator instance) {
    // These fields are set on an instance that already exists. The class's own fields are set
    // first, then the superclass members on the last line.
    instance._transactionApi = _transactionApi.get();
    instance._dialogApi = _dialogApi.get();
    instance._deviceApi = _deviceApi.get();
    instance._configurationApi = _configurationApi.get();
    instance._analyticsApi = _analyticsApi.get();
    instance._readingApi = _readingApi.get();
    instance._folioDataApi = _folioDataApi.get();
    supertype.injectMembers(instance);
  }
}
