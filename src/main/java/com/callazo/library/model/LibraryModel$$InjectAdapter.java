/*
 * Dagger binding that builds the singleton LibraryModel. attach requests one binding per
 * dependency through the linker. getDependencies reports the two constructor arguments as get-time
 * dependencies and the seven injected fields as members-injection dependencies. get calls the
 * two-argument constructor and then injectMembers assigns the fields, so the fields are always set
 * after construction. attach has to run before get or injectMembers, because until then every
 * binding field here is null.
 */
package com.callazo.library.model;

import com.callazo.auth.AuthenticationProvider;
import com.callazo.configuration.SettingsService;
import com.callazo.library.operation.OperationFactory;
import com.callazo.model.FolioFactory;
import com.callazo.persistence.PersistenceManager;
import com.callazo.signal.SignalFactory;
import com.callazo.utils.AssetUtils;
import com.callazo.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel>
    implements Provider<LibraryModel>, MembersInjector<LibraryModel> {
  /**
   * Requested under the same SignalFactory key as signalFactoryBinding below. This one feeds the
   * constructor, and that one feeds the _signalFactory field.
   */
  private Binding<SignalFactory> signalFactoryParameterBinding;
  private Binding<AuthenticationProvider> authenticationProviderBinding;
  private Binding<PersistenceManager> persistenceManagerBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<FolioFactory> folioFactoryBinding;
  private Binding<AssetUtils> assetUtilsBinding;
  private Binding<SettingsService> settingsServiceBinding;

  public LibraryModel$$InjectAdapter() {
    // The flag true marks the binding as a singleton, which matches @Singleton on LibraryModel.
    super("com.callazo.library.model.LibraryModel", "members/com.callazo.library.model.LibraryModel", true, LibraryModel.class);
  }

  @Override
  public void attach(Linker linker) {
    signalFactoryParameterBinding = (Binding<SignalFactory>) linker.requestBinding("com.callazo.signal.SignalFactory", LibraryModel.class);
    authenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("com.callazo.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("com.callazo.persistence.PersistenceManager", LibraryModel.class);
    operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("com.callazo.library.operation.OperationFactory", LibraryModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.callazo.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.callazo.signal.SignalFactory", LibraryModel.class);
    folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("com.callazo.model.FolioFactory", LibraryModel.class);
    assetUtilsBinding = (Binding<AssetUtils>) linker.requestBinding("com.callazo.utils.AssetUtils", LibraryModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.callazo.configuration.SettingsService", LibraryModel.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor arguments are needed by get, so they go in getBindings. The field bindings
    // are needed only by injectMembers.
    getBindings.add(signalFactoryParameterBinding);
    getBindings.add(authenticationProviderBinding);
    injectMembersBindings.add(persistenceManagerBinding);
    injectMembersBindings.add(operationFactoryBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(signalFactoryBinding);
    injectMembersBindings.add(folioFactoryBinding);
    injectMembersBindings.add(assetUtilsBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  @Override
  public LibraryModel get() {
    // The constructor already adds a handler to the authentication provider's signal, so that
    // handler is live before any field below is assigned.
    LibraryModel result = new LibraryModel(signalFactoryParameterBinding.get(), authenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryModel object) {
        // Each dependency is resolved at injection time through its binding's get, after the
        // constructor has returned.
        object._persistenceManager = persistenceManagerBinding.get();
        object._operationFactory = operationFactoryBinding.get();
        object._executor = executorBinding.get();
        object._signalFactory = signalFactoryBinding.get();
        object._folioFactory = folioFactoryBinding.get();
        object._assetUtils = assetUtilsBinding.get();
        object._settingsService = settingsServiceBinding.get();
  }
}
