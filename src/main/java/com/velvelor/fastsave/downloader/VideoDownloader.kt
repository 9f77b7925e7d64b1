/*
 * Streams an HTTP response body into a media output target on the IO dispatcher, reporting
 * progress through a callback and resuming partly written downloads. downloadFile picks the
 * target, records it in partialTargets, builds the request with an optional Range header, then
 * hands both streams to streamWithProgress. That loop updates partialTargets after every write and
 * sends a progress update at most once per 250 ms, plus when the total is reached. On success the
 * target is completed and its entry removed; on failure the entry stays and the error comes back
 * as a failed Result.
 */
package com.velvelor.fastsave.downloader

import android.content.Context
import com.velvelor.fastsave.data.model.DownloadStatus
import com.velvelor.fastsave.data.model.DownloadTask
import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.extractor.HttpHelper
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.Request

class VideoDownloader(
    private val context: Context,
    val storageManager: StorageManager = StorageManager(context)
) {
    // The target of each unfinished task with the bytes it holds, so that a paused, failed or
    // retried task continues its own file from what was really written.
    private val partialTargets = ConcurrentHashMap<String, Pair<MediaOutputTarget, Long>>()

    /**
     * Downloads a file from a URL into the given output target, or a newly created one.
     * Resumes from [initialBytes], or from the bytes an earlier run of [taskId] wrote, when the
     * server answers with a partial response.
     */
    suspend fun downloadFile(
        taskId: String,
        url: String,
        suggestedTitle: String,
        extension: String,
        platform: PlatformType,
        isAudio: Boolean = false,
        existingTarget: MediaOutputTarget? = null,
        initialBytes: Long = 0L,
        onProgress: (DownloadTask) -> Unit
    ): Result<DownloadOutputResult> = withContext(Dispatchers.IO) {
        // Any exception below, such as a non-success status or a write error, becomes a failed
        // Result, and the entry in partialTargets is left for a later call.
        runCatching {
            val partial = partialTargets[taskId]
            // A caller-supplied target wins over the one remembered for this taskId, which wins
            // over creating a new one.
            val target = existingTarget ?: partial?.first ?: storageManager.createTarget(
                title = suggestedTitle,
                extension = extension,
                platform = platform,
                isAudio = isAudio
            )
            // The remembered count overrides the argument because it is what was really written;
            // if the caller passes 0 but an earlier run wrote 3,000 bytes, the request asks for
            // bytes=3000-.
            val initialBytes = partial?.second ?: initialBytes
            // Recorded before the request, so a run that fails before writing anything still
            // reuses this target next time.
            partialTargets[taskId] = target to initialBytes

            val requestBuilder = Request.Builder()
                .url(url)
                .header("User-Agent", HttpHelper.DESKTOP_USER_AGENT)
                .header("Accept", "*/*")
                .header("Accept-Language", "en-US,en;q=0.9")
                .header("Connection", "keep-alive")

            // Platform-specific Referer header
            when (platform) {
                PlatformType.FACEBOOK -> requestBuilder.header("Referer", "https://www.facebook.com/")
                PlatformType.INSTAGRAM -> requestBuilder.header("Referer", "https://www.instagram.com/")
                PlatformType.TIKTOK -> requestBuilder.header("Referer", "https://www.tiktok.com/")
                PlatformType.TWITTER -> requestBuilder.header("Referer", "https://twitter.com/")
                else -> {}
            }
            // The server may ignore the Range and answer 200 with the whole body, which is handled
            // below.
            if (initialBytes > 0L) {
                requestBuilder.header("Range", "bytes=$initialBytes-")
            }

            val response = HttpHelper.client.newCall(requestBuilder.build()).execute()
            // A 206 means the server honoured the Range header.
            val isPartialResponse = response.code == 206
            if (!response.isSuccessful) {
                response.close()
                throw IllegalStateException("HTTP ${response.code}: ${response.message}")
            }

            val body = response.body ?: throw IllegalStateException("Empty response body")
            val contentLength = body.contentLength()
            val totalBytes = when {
                // On a 206 the body holds only the remaining bytes. For example, 1,000 bytes
                // already saved plus a 4,000-byte body gives a total of 5,000. Without a length
                // the total stays unknown.
                isPartialResponse && contentLength >= 0L -> contentLength + initialBytes
                // For a full response a length of 0 or -1 (unknown) leaves the total at 0, which
                // turns off fractional progress.
                contentLength > 0L -> contentLength
                else -> 0L
            }

            // When the server ignored the Range, the target is opened without appending and
            // counting restarts at 0, so the file is rewritten instead of having its start
            // duplicated.
            val appendingToExistingPart = isPartialResponse && initialBytes > 0L
            val startingBytes = if (appendingToExistingPart) initialBytes else 0L
            val finalBytes = body.byteStream().use { inputStream ->
                target.openStream(appendingToExistingPart).use { outputStream ->
                    streamWithProgress(
                        inputStream = inputStream,
                        outputStream = outputStream,
                        totalBytes = totalBytes,
                        startingBytes = startingBytes,
                        target = target,
                        taskId = taskId,
                        title = suggestedTitle,
                        platformType = platform,
                        onProgress = onProgress
                    )
                }
            }

            // Runs only after use has closed both streams, with the full byte count including any
            // resumed part.
            target.onComplete(finalBytes)
            // Only a successful run clears the entry, so a failed or cancelled run leaves its
            // target and count for the next call with the same taskId.
            partialTargets.remove(taskId)
            DownloadOutputResult(
                uriString = target.uriString,
                displayLocation = target.displayLocation,
                fileSizeBytes = finalBytes
            )
        }
    }

    private suspend fun streamWithProgress(
        inputStream: InputStream,
        outputStream: OutputStream,
        startingBytes: Long,
        totalBytes: Long,
        target: MediaOutputTarget,
        taskId: String,
        title: String,
        platformType: PlatformType,
        onProgress: (DownloadTask) -> Unit
    ): Long {
        val buffer = ByteArray(16384)
        var downloadedBytes = startingBytes
        var lastTime = System.currentTimeMillis()
        var lastDownloadedBytes = startingBytes
        while (true) {
            val read = inputStream.read(buffer)
            // A paused or cancelled run stops before writing more, so the next run appends after
            // exactly the bytes recorded for the target.
            coroutineContext.ensureActive()
            if (read < 0) {
                return downloadedBytes
            }
            outputStream.write(buffer, 0, read)
            downloadedBytes += read
            // Updated after each write so the stored count always matches the bytes in the target.
            partialTargets[taskId] = target to downloadedBytes

            val currentTime = System.currentTimeMillis()
            val timeDiffMs = currentTime - lastTime
            // Reaching the total forces a last update; with total 5,000, the chunk that brings the
            // count to 5,000 reports progress 1.0. With an unknown total only the time check
            // fires.
            if (timeDiffMs >= 250 || downloadedBytes == totalBytes) {
                onProgress(
                    createTaskUpdate(
                        id = taskId,
                        title = title,
                        platform = platformType,
                        progress = if (totalBytes > 0) downloadedBytes.toFloat() / totalBytes else 0f,
                        downloaded = downloadedBytes,
                        total = totalBytes,
                        speed = calculateSpeed(downloadedBytes - lastDownloadedBytes, timeDiffMs)
                    )
                )
                lastTime = currentTime
                lastDownloadedBytes = downloadedBytes
            }
        }
    }

    private fun calculateSpeed(bytesDiff: Long, timeDiffMs: Long): String {
        // The final update can fire within the same millisecond as the previous one, so zero
        // elapsed time yields empty text instead of dividing by zero.
        if (timeDiffMs <= 0) return ""
        // For example, 32,768 bytes over 250 ms gives 131,072 bytes per second.
        val bytesPerSec = (bytesDiff * 1000) / timeDiffMs
        return DownloadUtils.formatSpeed(bytesPerSec)
    }

    /**
     * Status becomes COMPLETED once progress reaches 1.0; an unknown total keeps progress at 0, so
     * such updates always say DOWNLOADING.
     */
    private fun createTaskUpdate(
        id: String, title: String, platform: PlatformType,
        progress: Float, downloaded: Long, total: Long, speed: String
    ) = DownloadTask(
        id = id, title = title, platform = platform, progress = progress,
        downloadedBytes = downloaded, totalBytes = total, speedText = speed,
        status = if (progress >= 1.0f) DownloadStatus.COMPLETED else DownloadStatus.DOWNLOADING
    )
}
