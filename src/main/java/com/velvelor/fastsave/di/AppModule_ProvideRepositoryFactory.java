/*
 * Creates a DownloadRepository from a DownloadDao. get() takes the DAO from its provider and
 * passes it to AppModule.INSTANCE.provideRepository, calling the module again on every get()
 * instead of keeping a result. The two create overloads differ only in which Provider type they
 * accept.
 */
package com.velvelor.fastsave.di;

import com.velvelor.fastsave.data.local.DownloadDao;
import com.velvelor.fastsave.data.local.DownloadRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AppModule_ProvideRepositoryFactory implements Factory<DownloadRepository> {
  private final Provider<DownloadDao> downloadDaoProvider;

  public AppModule_ProvideRepositoryFactory(Provider<DownloadDao> downloadDaoProvider) {
    this.downloadDaoProvider = downloadDaoProvider;
  }

  @Override
  public DownloadRepository get() {
    return provideRepository(downloadDaoProvider.get());
  }

  public static AppModule_ProvideRepositoryFactory create(
      javax.inject.Provider<DownloadDao> downloadDaoProvider) {
    // Adapts the javax.inject provider to Dagger's Provider type so both overloads reach the same
    // constructor.
    return new AppModule_ProvideRepositoryFactory(Providers.asDaggerProvider(downloadDaoProvider));
  }

  public static AppModule_ProvideRepositoryFactory create(Provider<DownloadDao> downloadDaoProvider) {
    return new AppModule_ProvideRepositoryFactory(downloadDaoProvider);
  }

  public static DownloadRepository provideRepository(DownloadDao downloadDao) {
    // Throws instead of returning null if the module method yields null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRepository(downloadDao));
  }
}
