/*
 * Metadata for one source link, with its VideoFormatItem choices; only durationText is optional.
 */
package com.velvelor.fastsave.data.model

data class VideoDownloadInfo(
    val title: String,
    val author: String,
    val thumbnailUrl: String,
    val durationText: String? = null,
    val originalUrl: String,
    val platform: PlatformType,
    val formats: List<VideoFormatItem>
)
