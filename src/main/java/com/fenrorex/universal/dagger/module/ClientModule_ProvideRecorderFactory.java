/*
 * Dagger factory for Recorder: each get() asks ClientModule.provideRecorder, which returns
 * Recorder.INSTANCE, and a null result is rejected with a NullPointerException carrying the fixed
 * message.
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.record.Recorder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideRecorderFactory implements Factory<Recorder> {
    private final ClientModule clientModule;

    public ClientModule_ProvideRecorderFactory(ClientModule clientModule) {
        // Only enforced with assertions enabled; without them a null module surfaces at get().
        assert clientModule != null;
        this.clientModule = clientModule;
    }

    @Override
    public final Recorder get() {
        return Preconditions.checkNotNull(
                clientModule.provideRecorder(), 
  "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shorthand for the constructor.
     */
    public static Factory<Recorder> create(ClientModule clientModule) {
        return new ClientModule_ProvideRecorderFactory(clientModule);
    }
}
