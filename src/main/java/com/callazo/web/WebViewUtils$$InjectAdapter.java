/*
 * Builds WebViewUtils for the Dagger graph by calling its no-argument constructor, and the true
 * singleton flag passed to Binding lets the graph reuse one instance.
 */
package com.callazo.web;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Provides instances of {@link com.callazo.web.WebViewUtils}.
 */
public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils>
        implements Provider<WebViewUtils> {
  public WebViewUtils$$InjectAdapter() {
    super("com.callazo.web.WebViewUtils",
        "members/com.callazo.web.WebViewUtils", true, WebViewUtils.class);
  }

  @Override
  public WebViewUtils get() {
    return new WebViewUtils();
  }
}
