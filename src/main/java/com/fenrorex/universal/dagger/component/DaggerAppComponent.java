/*
 * Builds the app-level component from an AppModule and serves its Application and Context. The
 * Builder must receive a non-null module before build(), which creates the component and wires
 * both providers once in initialize(). Each provider is wrapped in DoubleCheck, so the module
 * method runs at most once per component and later calls return the same object.
 */
package com.fenrorex.universal.dagger.component;

import android.app.Application;
import android.content.Context;

import com.fenrorex.universal.dagger.module.AppModule;
import com.fenrorex.universal.dagger.module.AppModule_ProvideApplicationFactory;
import com.fenrorex.universal.dagger.module.AppModule_ProvideContextFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Application> applicationProvider;
  private Provider<Context> contextProvider;

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.applicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.module));
    this.contextProvider =
        DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.module));
  }

  @Override
  public Application application() {
    return applicationProvider.get();
  }

  @Override
  public Context context() {
    return contextProvider.get();
  }

  @Override
  public void inject(Application application) {
    // No members are injected into Application, so this call has no effect.
    MembersInjectors.<Application>noOp().injectMembers(application);
  }

  public static final class Builder {
    private AppModule module;

    private Builder() {}

    public AppComponent build() {
      // Calling build() without appModule() fails here, at build time, rather than later when a
      // binding is first requested.
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
