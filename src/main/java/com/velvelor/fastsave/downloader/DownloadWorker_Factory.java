/*
 * Creates DownloadWorker objects from two kinds of input. The caller supplies the Context and
 * WorkerParameters at run time, while the VideoDownloader and DownloadRepository come from
 * injected providers. get() takes fresh values from both providers on each call and passes all
 * four arguments to newInstance, which calls the worker's constructor.
 */
package com.velvelor.fastsave.downloader;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.velvelor.fastsave.data.local.DownloadRepository;

import dagger.internal.Provider;
import dagger.internal.Providers;

public final class DownloadWorker_Factory {
  private final Provider<VideoDownloader> downloaderProvider;

  private final Provider<DownloadRepository> repositoryProvider;

  public DownloadWorker_Factory(Provider<VideoDownloader> downloaderProvider,
      Provider<DownloadRepository> repositoryProvider) {
    this.downloaderProvider = downloaderProvider;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * This class does not implement Factory, because building a worker needs per-run arguments that
   * only the caller has.
   */
  public DownloadWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, downloaderProvider.get(), repositoryProvider.get());
  }

  public static DownloadWorker_Factory create(
      javax.inject.Provider<VideoDownloader> downloaderProvider,
      javax.inject.Provider<DownloadRepository> repositoryProvider) {
    return new DownloadWorker_Factory(Providers.asDaggerProvider(downloaderProvider), Providers.asDaggerProvider(repositoryProvider));
  }

  public static DownloadWorker_Factory create(Provider<VideoDownloader> downloaderProvider,
      Provider<DownloadRepository> repositoryProvider) {
    return new DownloadWorker_Factory(downloaderProvider, repositoryProvider);
  }

  public static DownloadWorker newInstance(Context appContext, WorkerParameters workerParams,
      VideoDownloader downloader, DownloadRepository repository) {
    return new DownloadWorker(appContext, workerParams, downloader, repository);
  }
}
