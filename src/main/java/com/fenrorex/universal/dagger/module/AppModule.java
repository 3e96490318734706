/*
 * Hands out the Application given to its constructor, and that application's
 * getApplicationContext(), as singleton bindings; having no no-argument constructor, it must be
 * supplied as an instance when a component using it is built.
 */
package com.fenrorex.universal.dagger.module;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Application module.
 */
@Module
public class AppModule {
    private Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Singleton
    @Provides
    public Application provideApplication() {
        return application;
    }

    @Singleton
    @Provides
    public Context provideContext() {
        return application.getApplicationContext();
    }
}
