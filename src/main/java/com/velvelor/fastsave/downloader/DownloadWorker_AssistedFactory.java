/*
 * Marks the assisted factory through which Hilt's WorkManager support creates DownloadWorker
 * instances.
 */
package com.velvelor.fastsave.downloader;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface DownloadWorker_AssistedFactory extends WorkerAssistedFactory<DownloadWorker> {
}
