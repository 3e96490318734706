/*
 * Wraps ClientModule.provideSynthesis() as a Dagger Factory for Synthesis, invoking it on every
 * get() with no caching.
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.speech.Synthesis;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideSynthesisFactory implements Factory<Synthesis> {
  private final ClientModule module;

  public ClientModule_ProvideSynthesisFactory(ClientModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Synthesis get() {
    // If the module returns null, the result is a NullPointerException carrying this message
    // rather than a null Synthesis.
    return Preconditions.checkNotNull(
        module.provideSynthesis(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Synthesis> create(ClientModule module) {
    return new ClientModule_ProvideSynthesisFactory(module);
  }
}
