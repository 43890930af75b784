package com.callazo.library;

import com.callazo.configuration.SettingsService;
import com.callazo.library.model.LibraryModel;
import com.callazo.utils.AssetUtils;
import com.callazo.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.callazo.library.CoverGridView}
 */
public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView> implements MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    // This binding is members-only because the view is created by inflation and calls inject on
    // itself. The false marks it as not a singleton.
    super(null, "members/com.callazo.library.CoverGridView", false, CoverGridView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // attach must run first, or the bindings read by injectMembers are null.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.callazo.utils.DeviceUtils", CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.callazo.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.callazo.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.callazo.utils.AssetUtils", CoverGridView.class);
  }

  /**
   * Adds the bindings this binding depends on to the given sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into injectMembersBindings and none into getBindings, because
    // CoverGridView has no injected constructor.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_assetUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the
   * given instance.
   *
   * @param instance An object to inject.
   * @throws NullPointerException if {@code instance} is {@code null}
   */
  @Override public void injectMembers(CoverGridView instance) {
    // There is no supertype binding, so only these four fields are set.
    instance._deviceUtils = _deviceUtils.get();
    instance._settingsService = _settingsService.get();
    instance._libraryModel = _libraryModel.get();
    instance._assetUtils = _assetUtils.get();
  }
}
