/*
 * Supplies AuthenticationApi to the Dagger graph. attach resolves the AuthenticationProvider
 * binding and the JsApiService members binding, and getDependencies reports both. get calls the
 * constructor with the provider and then runs superclass member injection. get and injectMembers
 * need attach to have run first, since they use the bindings it sets.
 */
package com.callazo.jsapi;

import com.callazo.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for a {@code AuthenticationApi} that injects the
 * {@code @Inject}-annotated constructor (if any), fields and methods.
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi>
    implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {
  private Binding<AuthenticationProvider> authenticationProvider;
  private Binding<JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    // The true flag makes this a singleton binding, in line with the @Singleton annotation on
    // AuthenticationApi.
    super("com.callazo.jsapi.AuthenticationApi", "members/com.callazo.jsapi.AuthenticationApi", true, AuthenticationApi.class);
  }

  @Override
  public void attach(Linker linker) {
    authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.callazo.auth.AuthenticationProvider", AuthenticationApi.class);
    // A members-only key, which injects the fields and methods declared on JsApiService into an
    // already built object.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.callazo.jsapi.JsApiService", AuthenticationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AuthenticationApi get() {
    AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationApi object) {
    supertype.injectMembers(object);
  }

}
