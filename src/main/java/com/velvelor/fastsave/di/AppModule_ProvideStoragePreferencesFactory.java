/*
 * Turns an application Context into StoragePreferences by calling
 * AppModule.INSTANCE.provideStoragePreferences. get() reads the Context provider and repeats the
 * module call on every invocation, so this class caches no result.
 */
package com.velvelor.fastsave.di;

import android.content.Context;

import com.velvelor.fastsave.downloader.StoragePreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AppModule_ProvideStoragePreferencesFactory implements Factory<StoragePreferences> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideStoragePreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StoragePreferences get() {
    return provideStoragePreferences(contextProvider.get());
  }

  public static AppModule_ProvideStoragePreferencesFactory create(
      javax.inject.Provider<Context> contextProvider) {
    // Wraps the javax.inject provider with Providers.asDaggerProvider, then uses the same
    // constructor as the Dagger-provider overload.
    return new AppModule_ProvideStoragePreferencesFactory(Providers.asDaggerProvider(contextProvider));
  }

  public static AppModule_ProvideStoragePreferencesFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideStoragePreferencesFactory(contextProvider);
  }

  public static StoragePreferences provideStoragePreferences(Context context) {
    // A null from the module method makes checkNotNullFromProvides throw instead of returning it.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStoragePreferences(context));
  }
}
