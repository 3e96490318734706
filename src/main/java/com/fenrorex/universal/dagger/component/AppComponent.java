/*
 * Dagger singleton-scoped component whose graph comes from AppModule alone, exposing the
 * Application and its Context and offering member injection into an Application.
 */
package com.fenrorex.universal.dagger.component;

import android.app.Application;
import android.content.Context;

import com.fenrorex.universal.dagger.module.AppModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Application component.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    Application application();

    Context context();

    void inject(Application application);
}
