/*
 * Immutable record of one download's source media, byte progress, status and result.
 */
package com.velvelor.fastsave.data.model

/**
 * Only id, title and platform lack defaults, and status starts as DOWNLOADING rather than IDLE.
 */
data class DownloadTask(
    val id: String,
    val title: String,
    val platform: PlatformType,
    val progress: Float = 0f,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val speedText: String = "",
    val status: DownloadStatus = DownloadStatus.DOWNLOADING,
    val localFilePath: String? = null,
    val error: String? = null,
    val url: String = "",
    val author: String = "",
    val thumbnailUrl: String = "",
    val extension: String = "mp4",
    val isAudio: Boolean = false,
    val formatLabel: String = ""
)
