/*
 * Obtains the DownloadDao from an AppDatabase by calling
 * DatabaseModule.INSTANCE.provideDownloadDao. get() first resolves the database through its
 * provider and then asks the module for the DAO, repeating both steps on every call.
 */
package com.velvelor.fastsave.di;

import com.velvelor.fastsave.data.local.AppDatabase;
import com.velvelor.fastsave.data.local.DownloadDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class DatabaseModule_ProvideDownloadDaoFactory implements Factory<DownloadDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideDownloadDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DownloadDao get() {
    return provideDownloadDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideDownloadDaoFactory create(
      javax.inject.Provider<AppDatabase> databaseProvider) {
    // Adapts a javax.inject provider so this overload shares the Dagger-provider constructor.
    return new DatabaseModule_ProvideDownloadDaoFactory(Providers.asDaggerProvider(databaseProvider));
  }

  public static DatabaseModule_ProvideDownloadDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideDownloadDaoFactory(databaseProvider);
  }

  public static DownloadDao provideDownloadDao(AppDatabase database) {
    // Throws if the module yields null, so no null DAO is handed on.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDownloadDao(database));
  }
}
