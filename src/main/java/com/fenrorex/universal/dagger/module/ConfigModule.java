/*
 * Empty Dagger module: it declares no bindings and its constructor keeps no state.
 */
package com.fenrorex.universal.dagger.module;

import dagger.Module;

/**
 * Config module.
 */
@Module
public class ConfigModule {
    public ConfigModule() {
    }
}
