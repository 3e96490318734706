/*
 * Exposes ClientModule.provideTranslate() to Dagger as a Factory for Translate, calling it afresh
 * on each get().
 */
package com.fenrorex.universal.dagger.module;

import com.fenrorex.universal.translate.Translate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideTranslateFactory implements Factory<Translate> {
  private final ClientModule module;

  public ClientModule_ProvideTranslateFactory(ClientModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Translate get() {
    // A null result from provideTranslate() is turned into a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.provideTranslate(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Translate> create(ClientModule module) {
    return new ClientModule_ProvideTranslateFactory(module);
  }
}
