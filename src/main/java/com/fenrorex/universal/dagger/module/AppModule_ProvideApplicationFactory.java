/*
 * Dagger factory that gives out AppModule's Application: create() wraps a module, and get() asks
 * that module each time.
 */
package com.fenrorex.universal.dagger.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the Application of AppModule; each get() calls the module again.
 */
public final class AppModule_ProvideApplicationFactory implements Factory<Application> {
    private final AppModule module;

    public AppModule_ProvideApplicationFactory(AppModule module) {
        // This check runs only when assertions are enabled; otherwise a null module is stored and
        // fails with a NullPointerException at get().
        assert module != null;
        this.module = module;
    }

    @Override
    public Application get() {
        // If provideApplication() returns null, checkNotNull throws a NullPointerException with
        // this message.
        return Preconditions.checkNotNull(module.provideApplication(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Application> create(AppModule module) {
        return new AppModule_ProvideApplicationFactory(module);
    }
}
