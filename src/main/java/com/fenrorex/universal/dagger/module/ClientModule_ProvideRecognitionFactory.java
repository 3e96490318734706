/*
 * Dagger factory for Recognition: each get() asks ClientModule.provideRecognition, which hands
 * back Recognition.INSTANCE, and turns a null result into a NullPointerException with the fixed
 * message.
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.speech.Recognition;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideRecognitionFactory implements Factory<Recognition> {
    private final ClientModule clientModule;

    public ClientModule_ProvideRecognitionFactory(ClientModule clientModule) {
        // Only enforced with assertions enabled; without them a null module surfaces at get().
        assert clientModule != null;
        this.clientModule = clientModule;
    }

    @Override
    public final Recognition get() {
        return Preconditions.checkNotNull(
                clientModule.provideRecognition(), 
  "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shorthand for the constructor.
     */
    public static Factory<Recognition> create(ClientModule clientModule) {
        return new ClientModule_ProvideRecognitionFactory(clientModule);
    }
}
