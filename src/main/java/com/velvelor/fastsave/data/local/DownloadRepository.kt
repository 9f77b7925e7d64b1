package com.velvelor.fastsave.data.local

import kotlinx.coroutines.flow.Flow

/**
 * The download history as the view model and the worker see it.
 */
interface DownloadRepository {
    /** The whole history, newest first, emitted again on every change. */
    val allDownloads: Flow<List<DownloadEntity>>

    suspend fun saveDownload(entity: DownloadEntity)

    suspend fun removeDownload(id: Long)

    suspend fun clearHistory()
}

class DownloadRepositoryImpl(private val downloadDao: DownloadDao) : DownloadRepository {
    override val allDownloads: Flow<List<DownloadEntity>> = downloadDao.getAllDownloads()

    override suspend fun saveDownload(entity: DownloadEntity) {
        downloadDao.insertDownload(entity)
    }

    override suspend fun removeDownload(id: Long) {
        downloadDao.deleteDownload(id)
    }

    override suspend fun clearHistory() {
        downloadDao.clearAll()
    }
}
