/*
 * Wraps ClientModule.provideRecorder() as a Dagger Factory for Recorder; create() does the same as
 * the constructor, and nothing is cached here.
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.record.Recorder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideRecorderFactory implements Factory<Recorder> {
  private final ClientModule module;

  public ClientModule_ProvideRecorderFactory(ClientModule module) {
    // This check runs only when assertions are enabled. Without them a null module is kept, and
    // the first get() fails with a NullPointerException.
    assert module != null;
    this.module = module;
  }

  @Override
  public Recorder get() {
    return Preconditions.checkNotNull(
        module.provideRecorder(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Recorder> create(ClientModule module) {
    return new ClientModule_ProvideRecorderFactory(module);
  }
}
