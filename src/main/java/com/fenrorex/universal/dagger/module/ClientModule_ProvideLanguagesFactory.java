/*
 * Dagger factory for the language table: every get() calls ClientModule.provideLanguages again and
 * caches nothing itself, and a null result becomes a NullPointerException carrying the fixed
 * message.
 */
package com.fenrorex.universal.dagger.module;

import android.util.SparseArray;

import com.fenrorex.universal.entity.language.Language;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideLanguagesFactory implements Factory<SparseArray<Language>> {
    private final ClientModule clientModule;

    public ClientModule_ProvideLanguagesFactory(ClientModule clientModule) {
        // Checked only when the JVM runs with assertions enabled; otherwise a null module is
        // stored and fails later, on the first get().
        assert clientModule != null;
        this.clientModule = clientModule;
    }

    @Override
    public final SparseArray<Language> get() {
        return Preconditions.checkNotNull(
                clientModule.provideLanguages(), 
  "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shorthand for the constructor, returning the factory typed by its interface.
     */
    public static Factory<SparseArray<Language>> create(ClientModule clientModule) {
        return new ClientModule_ProvideLanguagesFactory(clientModule);
    }
}
