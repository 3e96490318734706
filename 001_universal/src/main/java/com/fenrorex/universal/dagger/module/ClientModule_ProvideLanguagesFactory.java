/*
 * Hands Dagger the SparseArray of Language objects from ClientModule.provideLanguages(). The
 * factory keeps no copy, so each get() runs that method again.
 */
package com.fenrorex.universal.dagger.module;

import android.util.SparseArray;

import com.fenrorex.universal.entity.language.Language;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClientModule_ProvideLanguagesFactory implements Factory<SparseArray<Language>> {
  private final ClientModule module;

  public ClientModule_ProvideLanguagesFactory(ClientModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SparseArray<Language> get() {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null.
    return Preconditions.checkNotNull(
        module.provideLanguages(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SparseArray<Language>> create(ClientModule module) {
    return new ClientModule_ProvideLanguagesFactory(module);
  }
}
