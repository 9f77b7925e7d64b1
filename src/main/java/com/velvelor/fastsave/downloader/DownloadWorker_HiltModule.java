/*
 * Registers DownloadWorker's assisted factory in a string-keyed map under the worker's fully
 * qualified class name, so a lookup by that name finds the assisted factory.
 */
package com.velvelor.fastsave.downloader;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface DownloadWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.velvelor.fastsave.downloader.DownloadWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(DownloadWorker_AssistedFactory factory);
}
