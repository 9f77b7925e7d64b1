/*
 * Produces a VideoDownloader from a Context through AppModule.INSTANCE.provideVideoDownloader.
 * Each get() fetches the Context from its provider and calls the module method anew, with no
 * caching in this class.
 */
package com.velvelor.fastsave.di;

import android.content.Context;

import com.velvelor.fastsave.downloader.VideoDownloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AppModule_ProvideVideoDownloaderFactory implements Factory<VideoDownloader> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideVideoDownloaderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VideoDownloader get() {
    return provideVideoDownloader(contextProvider.get());
  }

  public static AppModule_ProvideVideoDownloaderFactory create(
      javax.inject.Provider<Context> contextProvider) {
    // Converts the javax.inject provider to Dagger's Provider before storing it.
    return new AppModule_ProvideVideoDownloaderFactory(Providers.asDaggerProvider(contextProvider));
  }

  public static AppModule_ProvideVideoDownloaderFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideVideoDownloaderFactory(contextProvider);
  }

  public static VideoDownloader provideVideoDownloader(Context context) {
    // Fails fast with an exception if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideVideoDownloader(context));
  }
}
