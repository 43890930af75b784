/*
 * Registers ApplicationModule with Dagger 1's runtime. The constructor passes the module class and
 * the keys of its injectable types. getBindings then adds one ProvidesBinding per @Provides
 * method, and each binding calls back into the module instance it was handed. Only the
 * AuthenticationProvider binding has a dependency: the linker calls attach to resolve
 * EntitlementService, getDependencies reports that binding, and only after that may get call the
 * module. Context is bound as a singleton; the object graph and the authentication provider are
 * not.
 */
package com.callazo;

import android.content.Context;

import com.callazo.auth.AuthenticationProvider;
import com.callazo.entitlement.EntitlementService;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * Dagger 1 loads modules only through their adapters. This one binds ApplicationModule's three
 * @Provides methods and takes its injectable types from the module's annotation.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {

    public ApplicationModule$$ModuleAdapter() {
        // The arrays are empty, so there are no static injections and no included modules. The
        // trailing true matches library = true on the module's annotation.
        super(ApplicationModule.class, injectableTypes(), new Class<?>[0], false, new Class<?>[0], false, true);
    }

    private static String[] injectableTypes() {
        // The list is read by reflection at construction, so adding a class to the annotation's
        // injects is enough to make it injectable here.
        Class<?>[] injects = ApplicationModule.class.getAnnotation(Module.class).injects();
        String[] keys = new String[injects.length];
        for (int i = 0; i < injects.length; i++) {
            // Interfaces get their plain class name as the key. Concrete classes get the
            // "members/" prefix used for members injection: LibraryActivity becomes
            // "members/com.callazo.LibraryActivity".
            keys[i] = (injects[i].isInterface() ? "" : "members/") + injects[i].getName();
        }
        return keys;
    }

    @Override
    public void getBindings(BindingsGroup bindings, final ApplicationModule module) {
        bindings.contributeProvidesBinding("android.content.Context",
            new ProvidesBinding<Context>("android.content.Context", true, "com.callazo.ApplicationModule", "provideContext") {
                @Override
                public Context get() {
                    return module.provideContext();
                }
            });
        bindings.contributeProvidesBinding("dagger.ObjectGraph",
            new ProvidesBinding<ObjectGraph>("dagger.ObjectGraph", false, "com.callazo.ApplicationModule", "provideObjectGraph") {
                @Override
                public ObjectGraph get() {
                    return module.provideObjectGraph();
                }
            });
        bindings.contributeProvidesBinding("com.callazo.auth.AuthenticationProvider", new ProvideAuthenticationProviderBinding(module));
    }

    private static final class ProvideAuthenticationProviderBinding extends ProvidesBinding<AuthenticationProvider> {
        private final ApplicationModule _module;
        private Binding<EntitlementService> _entitlementService;

        ProvideAuthenticationProviderBinding(ApplicationModule module) {
            super("com.callazo.auth.AuthenticationProvider", NOT_SINGLETON, "com.callazo.ApplicationModule", "provideAuthenticationProvider");
            _module = module;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            // Must run before get or getDependencies, since _entitlementService stays null until
            // the linker resolves it here.
            _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.callazo.entitlement.EntitlementService", ApplicationModule.class);
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(_entitlementService);
        }

        @Override
        public AuthenticationProvider get() {
            // Each call goes back to the module with whatever the EntitlementService binding
            // yields now, because this binding is not a singleton.
            return _module.provideAuthenticationProvider(_entitlementService.get());
        }
    }
}
