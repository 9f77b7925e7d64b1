/*
 * Builds DownloaderViewModel instances from five dependencies: the Application,
 * DownloadRepository, VideoExtractorManager, VideoDownloader and StoragePreferences. Each
 * dependency is held behind a provider. get() asks every provider for a value at call time and
 * passes the values in constructor order to newInstance, which runs the view model's constructor.
 * The two create overloads accept either javax.inject or Dagger providers and end at the same
 * constructor.
 */
package com.velvelor.fastsave.ui.viewmodel;

import android.app.Application;

import com.velvelor.fastsave.data.local.DownloadRepository;
import com.velvelor.fastsave.downloader.StoragePreferences;
import com.velvelor.fastsave.downloader.VideoDownloader;
import com.velvelor.fastsave.extractor.VideoExtractorManager;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class DownloaderViewModel_Factory implements Factory<DownloaderViewModel> {
  /**
   * The factory keeps providers instead of values, so each dependency is resolved only when a view
   * model is built, not when the factory is made.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<DownloadRepository> repositoryProvider;

  private final Provider<VideoExtractorManager> extractorManagerProvider;

  private final Provider<VideoDownloader> downloaderProvider;

  private final Provider<StoragePreferences> preferencesProvider;

  public DownloaderViewModel_Factory(Provider<Application> applicationProvider,
      Provider<DownloadRepository> repositoryProvider,
      Provider<VideoExtractorManager> extractorManagerProvider,
      Provider<VideoDownloader> downloaderProvider,
      Provider<StoragePreferences> preferencesProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.extractorManagerProvider = extractorManagerProvider;
    this.downloaderProvider = downloaderProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public DownloaderViewModel get() {
    // The argument order must match newInstance and the DownloaderViewModel constructor. Java
    // evaluates the provider calls left to right, so the Application is resolved first and
    // StoragePreferences last.
    return newInstance(applicationProvider.get(), repositoryProvider.get(), extractorManagerProvider.get(), downloaderProvider.get(), preferencesProvider.get());
  }

  public static DownloaderViewModel_Factory create(
      javax.inject.Provider<Application> applicationProvider,
      javax.inject.Provider<DownloadRepository> repositoryProvider,
      javax.inject.Provider<VideoExtractorManager> extractorManagerProvider,
      javax.inject.Provider<VideoDownloader> downloaderProvider,
      javax.inject.Provider<StoragePreferences> preferencesProvider) {
    // Each javax.inject provider is wrapped by Providers.asDaggerProvider before construction.
    return new DownloaderViewModel_Factory(Providers.asDaggerProvider(applicationProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(extractorManagerProvider), Providers.asDaggerProvider(downloaderProvider), Providers.asDaggerProvider(preferencesProvider));
  }

  public static DownloaderViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<DownloadRepository> repositoryProvider,
      Provider<VideoExtractorManager> extractorManagerProvider,
      Provider<VideoDownloader> downloaderProvider,
      Provider<StoragePreferences> preferencesProvider) {
    return new DownloaderViewModel_Factory(applicationProvider, repositoryProvider, extractorManagerProvider, downloaderProvider, preferencesProvider);
  }

  /**
   * The method is static so that callers who already hold the dependencies can build a view model
   * without any providers.
   */
  public static DownloaderViewModel newInstance(Application application,
      DownloadRepository repository, VideoExtractorManager extractorManager,
      VideoDownloader downloader, StoragePreferences preferences) {
    return new DownloaderViewModel(application, repository, extractorManager, downloader, preferences);
  }
}
