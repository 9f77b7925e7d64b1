/*
 * Bundles the URL input, extraction status, active downloads, history, filter and tab selection,
 * preview fields, notice text and storage settings into one immutable value.
 */
package com.velvelor.fastsave.ui.viewmodel

import com.velvelor.fastsave.data.local.DownloadEntity
import com.velvelor.fastsave.data.model.DownloadTask
import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo

/**
 * Every property has a default, so the no-argument constructor gives a starting state; since all
 * properties are val, a changed state is built with copy rather than by mutation.
 */
data class DownloaderUiState(
    val inputUrl: String = "",
    val isExtracting: Boolean = false,
    val extractionError: String? = null,
    val extractedVideo: VideoDownloadInfo? = null,
    val activeDownloads: Map<String, DownloadTask> = emptyMap(),
    val downloadHistory: List<DownloadEntity> = emptyList(),
    val selectedPlatformFilter: PlatformType? = null,
    val selectedTab: Int = 0,
    val previewVideoPath: String? = null,
    val previewVideoTitle: String? = null,
    val showPreviewDialog: Boolean = false,
    val userNotice: String? = null,
    val organizeByPlatform: Boolean = false,
    val storageLocationName: String = ""
)
