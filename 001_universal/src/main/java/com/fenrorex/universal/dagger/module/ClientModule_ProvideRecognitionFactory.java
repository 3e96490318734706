/*
 * Hands Dagger the Recognition built by ClientModule.provideRecognition(), calling that method
 * anew on every get() without caching.
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.speech.Recognition;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideRecognitionFactory implements Factory<Recognition> {
  private final ClientModule module;

  public ClientModule_ProvideRecognitionFactory(ClientModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Recognition get() {
    // A null from the module ends in a NullPointerException with this message instead of being
    // injected.
    return Preconditions.checkNotNull(
        module.provideRecognition(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Recognition> create(ClientModule module) {
    return new ClientModule_ProvideRecognitionFactory(module);
  }
}
