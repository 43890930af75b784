/*
 * Fills the injected fields of an already constructed DpsWebViewGestureListener. attach fetches
 * the TrackerService binding and the members binding of the listener's superclass, and
 * getDependencies reports both. injectMembers sets the tracker and then hands the same object to
 * the superclass binding, so inherited fields are filled as well.
 */
package com.callazo.webview;

import com.callazo.analytics.TrackerService;
import com.callazo.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects members of {@link com.callazo.webview.DpsWebViewGestureListener}.
 */
public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener>
        implements MembersInjector<DpsWebViewGestureListener> {
  private Binding<TrackerService> _trackerService;
  private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

  public DpsWebViewGestureListener$$InjectAdapter() {
    // The null provide key means the graph never constructs this listener. It only injects members
    // into instances already built around their web view, which the listener's constructor
    // requests through the application graph.
    super(null, "members/com.callazo.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
  }

  @Override
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.callazo.analytics.TrackerService", DpsWebViewGestureListener.class);
    supertype = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding("members/com.callazo.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DpsWebViewGestureListener object) {
    object._trackerService = _trackerService.get();
    supertype.injectMembers(object);
  }
}
