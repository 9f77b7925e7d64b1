/*
 * Runs one background download job: it reads the task description from the WorkManager input data,
 * streams the file through VideoDownloader while publishing progress, and on success records the
 * finished file in the download repository. The downloader and repository come from the Hilt
 * singleton graph, while the context and parameters are supplied per job through assisted
 * injection. The job ends in success with the saved URI, or in failure with no history entry.
 */
package com.velvelor.fastsave.downloader

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.velvelor.fastsave.data.local.DownloadEntity
import com.velvelor.fastsave.data.local.DownloadRepository
import com.velvelor.fastsave.data.model.PlatformType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * WorkManager worker that downloads a video using VideoDownloader
 * and saves the result to the download repository.
 */
@HiltWorker
class DownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val downloader: VideoDownloader,
    private val repository: DownloadRepository
) : CoroutineWorker(context, workerParams) {

    /**
     * Runs the whole job on the IO dispatcher because both the network transfer and the database
     * insert block.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Without a task ID or URL there is nothing to download, so the job fails at once and
        // WorkManager does not retry it.
        val taskId    = inputData.getString("taskId")       ?: return@withContext Result.failure()
        val url       = inputData.getString("url")          ?: return@withContext Result.failure()
        val title     = inputData.getString("title")        ?: "Video"
        val author    = inputData.getString("author")       ?: "Unknown"
        val thumbUrl  = inputData.getString("thumbnailUrl") ?: ""
        val ext       = inputData.getString("extension")    ?: ""
        val platform  = inputData.getString("platform")     ?: "OTHER"
        // The name must match a PlatformType constant exactly; an unrecognised string makes
        // valueOf throw here instead of returning failure.
        val platformEnum = PlatformType.valueOf(platform)
        val isAudio   = inputData.getBoolean("isAudio", false)
        val formatLabel = inputData.getString("formatLabel") ?: ""
        // A non-zero value lets the downloader resume a partial transfer; for example, 500000
        // continues after the first 500000 bytes.
        val startBytes  = inputData.getLong("downloadedBytes", 0L)

        val result = downloader.downloadFile(
            taskId      = taskId,
            url         = url,
            suggestedTitle = title,
            extension   = ext,
            platform    = platformEnum,
            isAudio     = isAudio,
            initialBytes = startBytes,
            onProgress  = { task ->
                // Skip progress updates once the work has been stopped
                if (!isStopped) {
                    // Publishes progress without waiting for it to be stored, so observers may
                    // skip intermediate values.
                    setProgressAsync(workDataOf(
                        "progress"        to task.progress,
                        "downloadedBytes" to task.downloadedBytes,
                        "totalBytes"      to task.totalBytes,
                        "speedText"       to task.speedText
                    ))
                }
            }
        )

        // Only a successful transfer is saved to history, and its formatted size is worked out
        // once here so list screens need not recompute it.
        if (result.isSuccess) {
            val outcome = result.getOrThrow()
            repository.saveDownload(
                DownloadEntity(
                    title            = title,
                    author           = author,
                    platformName     = platform,
                    thumbnailUrl     = thumbUrl,
                    uriString        = outcome.uriString,
                    fileSizeBytes    = outcome.fileSizeBytes,
                    fileSizeFormatted = DownloadUtils.formatBytes(outcome.fileSizeBytes),
                    formatLabel      = formatLabel,
                    isAudioOnly      = isAudio
                )
            )
            // Returns the stored file's URI so whoever observes this work can open or share it.
            Result.success(workDataOf("uri" to outcome.uriString))
        } else {
            // Downloader errors end the job without a retry and leave no record in the repository.
            Result.failure()
        }
    }
}
