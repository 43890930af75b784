/*
 * Lets Dagger create and fill a DpsWebViewClient. attach looks up the NetworkUtils and
 * NavigationController bindings, getDependencies reports both as member-injection needs, and get
 * or injectMembers copies their values into the client's package-visible fields. attach must run
 * before either of those methods, because both read the bindings it stores.
 */
package com.callazo.webview;

import com.callazo.folioview.controller.NavigationController;
import com.callazo.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects members of {@link com.callazo.webview.DpsWebViewClient}.
 */
public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient>
        implements MembersInjector<DpsWebViewClient>, Provider<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<NavigationController> _navigationController;

  public DpsWebViewClient$$InjectAdapter() {
    // The false flag leaves the client unscoped, so each get call builds a new instance.
    super("com.callazo.webview.DpsWebViewClient", "members/com.callazo.webview.DpsWebViewClient", false, DpsWebViewClient.class);
  }

  @Override
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.callazo.utils.NetworkUtils", DpsWebViewClient.class);
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.callazo.folioview.controller.NavigationController", DpsWebViewClient.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_navigationController);
  }

  @Override
  public DpsWebViewClient get() {
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DpsWebViewClient object) {
    // Each binding's get resolves through the graph, so the fields receive whatever instance or
    // scope those bindings supply.
    object._networkUtils = _networkUtils.get();
    object._navigationController = _navigationController.get();
  }
}
