/*
 * Fills the three injected fields of a DpsWebViewJavascriptInterface after the object is built.
 * attach looks up the NavigationController, ExternalIntentHandler and ThreadUtils bindings,
 * getDependencies lists them as member-injection needs, and injectMembers assigns their values.
 * attach must run first, otherwise injectMembers would read bindings that were never set. The
 * interface's constructor starts this injection through the application graph.
 */
package com.callazo.webview;

import com.callazo.folioview.controller.NavigationController;
import com.callazo.utils.ExternalIntentHandler;
import com.callazo.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects members of {@link com.callazo.webview.DpsWebViewJavascriptInterface}.
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface>
        implements MembersInjector<DpsWebViewJavascriptInterface> {
  private Binding<NavigationController> _navigationController;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    // No provide key is given because the interface needs a handler and an overlay id at
    // construction, and the graph cannot supply these, so only members injection is offered.
    super(null, "members/com.callazo.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
  }

  @Override
  public void attach(Linker linker) {
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.callazo.folioview.controller.NavigationController", DpsWebViewJavascriptInterface.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.callazo.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.callazo.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(DpsWebViewJavascriptInterface object) {
    object._navigationController = _navigationController.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
  }
}
