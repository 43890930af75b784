/*
 * Dagger binding for ApplicationOpenHelper: attach asks the linker for the bindings it needs,
 * getDependencies reports them, and get builds the helper from a Context and then fills its
 * injected fields. attach must run before get or injectMembers, since the binding fields stay null
 * until then.
 */
package com.callazo.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This adapter is not intended to be referenced by application classes.
 */
public final class ApplicationOpenHelper$$InjectAdapter
    extends Binding<ApplicationOpenHelper>
    implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper>
{
  private Binding<Context> contextBinding;
  private Binding<UpgradeHelper> upgradeHelperBinding;
  private Binding<OrmLiteSqliteOpenHelper> superBinding;

  public ApplicationOpenHelper$$InjectAdapter() {
    // Registers the provide key and the members key, marked as a singleton.
    super("com.callazo.persistence.ApplicationOpenHelper", "members/com.callazo.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class);
    upgradeHelperBinding = (Binding<UpgradeHelper>) linker.requestBinding("com.callazo.persistence.UpgradeHelper", ApplicationOpenHelper.class);
    superBinding = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
    // Context feeds the constructor, so it is a get dependency; the upgrade helper and the
    // superclass are only needed for member injection.
    injectMembersBindings.add(upgradeHelperBinding);
    injectMembersBindings.add(superBinding);
  }

  @Override
  public ApplicationOpenHelper get() {
    // _upgradeHelper is still null while the constructor runs and is set only afterwards by
    // injectMembers.
    ApplicationOpenHelper result = new ApplicationOpenHelper(contextBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ApplicationOpenHelper object) {
    object._upgradeHelper = upgradeHelperBinding.get();
    superBinding.injectMembers(object);
  }

}
