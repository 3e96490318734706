/*
 * Dagger factory for Synthesis: each get() asks ClientModule.provideSynthesis, which returns
 * Synthesis.INSTANCE, and a null result is rejected with a NullPointerException carrying the fixed
 * message.
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.speech.Synthesis;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideSynthesisFactory implements Factory<Synthesis> {
    private final ClientModule clientModule;

    public ClientModule_ProvideSynthesisFactory(ClientModule clientModule) {
        // Only enforced with assertions enabled; without them a null module surfaces at get().
        assert clientModule != null;
        this.clientModule = clientModule;
    }

    @Override
    public final Synthesis get() {
        return Preconditions.checkNotNull(
                clientModule.provideSynthesis(), 
  "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shorthand for the constructor.
     */
    public static Factory<Synthesis> create(ClientModule clientModule) {
        return new ClientModule_ProvideSynthesisFactory(clientModule);
    }
}
