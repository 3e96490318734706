/*
 * Dagger factory for Translate: each get() calls ClientModule.provideTranslate, which builds a new
 * Translate, so reuse depends on the component's singleton scope; a null result throws a
 * NullPointerException with the fixed message.
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.translate.Translate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideTranslateFactory implements Factory<Translate> {
    private final ClientModule clientModule;

    public ClientModule_ProvideTranslateFactory(ClientModule clientModule) {
        // Only enforced with assertions enabled; without them a null module surfaces at get().
        assert clientModule != null;
        this.clientModule = clientModule;
    }

    @Override
    public final Translate get() {
        return Preconditions.checkNotNull(
                clientModule.provideTranslate(), 
  "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shorthand for the constructor.
     */
    public static Factory<Translate> create(ClientModule clientModule) {
        return new ClientModule_ProvideTranslateFactory(clientModule);
    }
}
