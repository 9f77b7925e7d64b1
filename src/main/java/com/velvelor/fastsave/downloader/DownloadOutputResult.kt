package com.velvelor.fastsave.downloader

/**
 * Result of a completed download.
 */
data class DownloadOutputResult(
    val uriString: String,
    val displayLocation: String,
    val fileSizeBytes: Long  // in bytes
)
