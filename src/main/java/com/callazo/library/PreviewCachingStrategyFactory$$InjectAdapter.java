/*
 * Dagger binding that builds PreviewCachingStrategyFactory. attach looks up the
 * FolioPreviewProvider binding through the linker, and getDependencies reports it as a
 * members-injection dependency only, since the constructor takes no arguments. get calls the
 * no-argument constructor and then injectMembers fills the field. attach has to run before get or
 * injectMembers, because until then _folioPreviewProvider is null.
 */
package com.callazo.library;

import com.callazo.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory>
    implements Provider<PreviewCachingStrategyFactory>, MembersInjector<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // The two strings are the provide key and the members-injection key, and true marks the
    // binding as a singleton, which matches @Singleton on the class.
    super("com.callazo.library.PreviewCachingStrategyFactory", "members/com.callazo.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.callazo.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioPreviewProvider);
  }

  @Override
  public PreviewCachingStrategyFactory get() {
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
        object._folioPreviewProvider = _folioPreviewProvider.get();
  }
}
