/*
 * Module with no state and no provider methods, only an empty constructor.
 */
package com.fenrorex.universal.dagger.module;

public class ConfigModule {

    public ConfigModule() {
    }

}
