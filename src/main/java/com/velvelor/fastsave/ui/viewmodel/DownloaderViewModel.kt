/*
 * Backs a video downloader screen with one observable UI state that holds the input URL,
 * extraction result, storage label, saved history and a map of active download tasks keyed by id.
 * A URL is first resolved by extractVideo into video info; startDownload then registers a task in
 * the active map and hands it to WorkManager as unique work named by the task id. A per-task
 * collector, kept in downloadJobs, turns WorkManager progress and state into updates of that task.
 * Pause cancels the work and marks the task PAUSED, and resume or retry enqueues it again with the
 * byte count reached so far, while cancel drops the task and its collector entirely.
 */
package com.velvelor.fastsave.ui.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.velvelor.fastsave.data.local.DownloadEntity
import com.velvelor.fastsave.data.local.DownloadRepository
import com.velvelor.fastsave.data.model.DownloadStatus
import com.velvelor.fastsave.data.model.DownloadTask
import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.data.model.VideoFormatItem
import com.velvelor.fastsave.downloader.DownloadOutputResult
import com.velvelor.fastsave.downloader.DownloadUtils
import com.velvelor.fastsave.downloader.DownloadWorker
import com.velvelor.fastsave.downloader.StoragePreferences
import com.velvelor.fastsave.downloader.VideoDownloader
import com.velvelor.fastsave.extractor.VideoExtractorManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Extends AndroidViewModel so that getApplication() can supply the context for every WorkManager
 * call below.
 */
@HiltViewModel
class DownloaderViewModel @Inject constructor(
    application: Application,
    private val repository: DownloadRepository,
    private val extractorManager: VideoExtractorManager,
    private val downloader: VideoDownloader,
    private val preferences: StoragePreferences
) : AndroidViewModel(application) {

    /**
     * Every change goes through update with copy, so fields not named in a call keep their
     * previous values.
     */
    private val _uiState = MutableStateFlow(DownloaderUiState())
    val uiState: StateFlow<DownloaderUiState> = _uiState.asStateFlow()

    /**
     * Maps a task id to the coroutine collecting that task's WorkInfo. Entries are replaced on
     * re-enqueue and removed when the work finishes or the task is cancelled.
     */
    private val downloadJobs = mutableMapOf<String, Job>()

    init {
        // مراقبة قاعدة البيانات لعرض السجل
        observeHistory()
        
        // تحميل إعدادات التخزين
        loadStorageSettings()
    }

    /**
     * If the custom display name is non-blank, the label names that folder; otherwise it names the
     * default public videos folder. In both cases the subfolder suffix is added only when
     * organizeByPlatform is on. For example, a name of "Clips" with organizing on gives the
     * custom-folder prefix, then "Clips", then the suffix.
     */
    private fun loadStorageSettings() {
        val customName = preferences.customDisplayName
        val label = if (!customName.isNullOrBlank()) {
            "مجلد مخصص: $customName" + (if (preferences.organizeByPlatform) " (مجلدات فرعية حسب المنصة)" else "")
        } else {
            "مجلد الفيديوهات العام (Movies/StreamSave)" + (if (preferences.organizeByPlatform) " (مجلدات فرعية حسب المنصة)" else "")
        }
        _uiState.update { 
            it.copy(
                storageLocationName = label,
                organizeByPlatform = preferences.organizeByPlatform
            ) 
        }
    }

    /**
     * Each call starts a separate collector, and each list emitted by the repository replaces
     * downloadHistory as a whole.
     */
    fun observeHistory() {
        viewModelScope.launch {
            repository.allDownloads.collect { historyList ->
                _uiState.update { it.copy(downloadHistory = historyList) }
            }
        }
    }

    fun onUrlChanged(url: String) {
        _uiState.update { it.copy(inputUrl = url) }
    }

    fun setPlatformFilter(platform: PlatformType?) {
        _uiState.update { it.copy(selectedPlatformFilter = platform) }
    }

    fun setTab(index: Int) {
        _uiState.update { it.copy(selectedTab = index) }
    }

    fun extractVideo() {
        val currentUrl = _uiState.value.inputUrl
        // A null or blank URL returns before any state changes, so an older result or error stays
        // on screen.
        if (currentUrl.isNullOrBlank()) return

        viewModelScope.launch {
            // Earlier results and errors are cleared first, so stale extractedVideo is not shown while
            // loading.
            _uiState.update { it.copy(isExtracting = true, extractionError = null, extractedVideo = null, userNotice = null) }
            
            // The URL was captured before the coroutine started, so edits made during extraction
            // do not change which URL is resolved.
            val result = extractorManager.extract(currentUrl)
            result.fold(
                onSuccess = { info ->
                    _uiState.update { it.copy(isExtracting = false, extractedVideo = info) }
                },
                onFailure = { err ->
                    _uiState.update { it.copy(isExtracting = false, extractionError = err.message, userNotice = "خطأ في استخراج الفيديو: ${err.message}") }
                }
            )
        }
    }

    fun startDownload(video: VideoDownloadInfo, format: VideoFormatItem) {
        // A fresh random id is made on each call, so starting the same format twice yields two
        // independent tasks and two unique works.
        val taskId = UUID.randomUUID().toString()
        
        // نضيف المهمة إلى القائمة النشطة فوراً ليرى الـ UI
        val activeTask = DownloadTask(
            id = taskId,
            title = video.title,
            platform = video.platform,
            status = DownloadStatus.DOWNLOADING,
            url = format.downloadUrl,
            author = video.author,
            thumbnailUrl = video.thumbnailUrl,
            extension = format.extension,
            isAudio = format.isAudioOnly,
            formatLabel = format.arabicLabel
        )

        // The task has to be in activeDownloads before the work is enqueued. The status collector
        // only updates tasks already in the map and leaves the state unchanged otherwise, so early
        // reports would be dropped.
        _uiState.update { state ->
            val newActive = state.activeDownloads + (taskId to activeTask)
            state.copy(
                activeDownloads = newActive,
                userNotice = "بدأ تنزيل: ${video.title.take(25)}...",
                selectedTab = 1 // الانتقال لتبويب التنزيلات النشطة
            )
        }

        enqueueDownloadWork(
            taskId = taskId,
            url = format.downloadUrl,
            title = video.title,
            author = video.author,
            thumbnailUrl = video.thumbnailUrl,
            extension = format.extension,
            platform = video.platform.name,
            isAudio = format.isAudioOnly,
            formatLabel = format.arabicLabel,
            downloadedBytes = 0L
        )
    }

    private fun enqueueDownloadWork(
        taskId: String, 
        url: String, 
        title: String, 
        author: String, 
        thumbnailUrl: String, 
        extension: String, 
        platform: String, 
        isAudio: Boolean, 
        formatLabel: String,
        downloadedBytes: Long
    ) {
        // These values become the input data of DownloadWorker. downloadedBytes is 0 for a new
        // task and the last known count on resume or retry.
        val inputData = androidx.work.Data.Builder()
            .putString("taskId", taskId)
            .putString("url", url)
            .putString("title", title)
            .putString("author", author)
            .putString("thumbnailUrl", thumbnailUrl)
            .putString("extension", extension)
            .putString("platform", platform)
            .putBoolean("isAudio", isAudio)
            .putString("formatLabel", formatLabel)
            .putLong("downloadedBytes", downloadedBytes)
            .build()

        // This tag is the one observeWorkStatus queries, so the two strings must stay identical.
        val downloadRequest = androidx.work.OneTimeWorkRequestBuilder<DownloadWorker>()
            .setInputData(inputData)
            .addTag("download_$taskId")
            .build()

        // REPLACE means a second enqueue under the same task id cancels any existing work of that
        // name before the new request runs.
        WorkManager.getInstance(getApplication()).enqueueUniqueWork(
            taskId,
            androidx.work.ExistingWorkPolicy.REPLACE,
            downloadRequest
        )

        observeWorkStatus(taskId)
    }

    private fun observeWorkStatus(taskId: String) {
        // One collector per task: a resumed or retried task's collector replaces the earlier one,
        // and each stops once its work has finished.
        downloadJobs.remove(taskId)?.cancel()
        downloadJobs[taskId] = viewModelScope.launch {
            WorkManager.getInstance(getApplication())
                .getWorkInfosByTagFlow("download_$taskId")
                .collect { workInfos ->
                    val workInfo = workInfos.firstOrNull() ?: return@collect
                    // Missing progress keys fall back to 0 or an empty string, for example before
                    // the worker has reported anything.
                    val progress = workInfo.progress.getFloat("progress", 0f)
                    val downloadedBytes = workInfo.progress.getLong("downloadedBytes", 0L)
                    val totalBytes = workInfo.progress.getLong("totalBytes", 0L)
                    val speedText = workInfo.progress.getString("speedText") ?: ""

                    val currentTask = _uiState.value.activeDownloads[taskId]
                    // A pause cancels the unique work, so a CANCELLED state arrives afterwards, and
                    // progress sent before the cancellation may still arrive too. Skipping all but
                    // a success while the task is PAUSED keeps it from being shown as DOWNLOADING
                    // or FAILED.
                    if (currentTask?.status == DownloadStatus.PAUSED && workInfo.state != androidx.work.WorkInfo.State.SUCCEEDED) {
                        return@collect
                    }

                    // CANCELLED is shown as FAILED. Pausing avoids this through the check above,
                    // and cancelDownload avoids it by removing both the task and its collector
                    // first.
                    val status = when (workInfo.state) {
                        androidx.work.WorkInfo.State.SUCCEEDED -> DownloadStatus.COMPLETED
                        androidx.work.WorkInfo.State.FAILED -> DownloadStatus.FAILED
                        androidx.work.WorkInfo.State.CANCELLED -> DownloadStatus.FAILED
                        else -> DownloadStatus.DOWNLOADING
                    }

                    _uiState.update { state ->
                        val task = state.activeDownloads[taskId]
                        // A task no longer in the map, such as one just cancelled, leaves the
                        // state untouched.
                        if (task != null) {
                            // Zero byte counts keep the earlier values. A task at 5000000
                            // downloaded bytes that receives a report of 0 stays at 5000000.
                            // Progress is forced to 1 on success, and the speed text is cleared in
                            // any state other than DOWNLOADING.
                            val updatedTask = task.copy(
                                progress = if (status == DownloadStatus.COMPLETED) 1f else progress,
                                downloadedBytes = if (downloadedBytes > 0) downloadedBytes else task.downloadedBytes,
                                totalBytes = if (totalBytes > 0) totalBytes else task.totalBytes,
                                speedText = if (status == DownloadStatus.DOWNLOADING) speedText else "",
                                status = status
                            )
                            state.copy(activeDownloads = state.activeDownloads + (taskId to updatedTask))
                        } else {
                            state
                        }
                    }

                    // SUCCEEDED, FAILED and CANCELLED all count as finished. cancel() here ends
                    // this collector's own coroutine, so nothing more is read from the flow.
                    if (workInfo.state.isFinished) {
                        downloadJobs.remove(taskId)
                        cancel()
                    }
                }
        }
    }

    /**
     * On success, the task is marked COMPLETED at full progress and the record is saved in a
     * separate coroutine. On failure, the task is marked FAILED and the notice includes the
     * exception message. Either way, an id missing from the map changes only the notice.
     */
    private fun handleDownloadResult(taskId: String, video: VideoDownloadInfo, format: VideoFormatItem, result: Result<DownloadOutputResult>) {
        if (result.isSuccess) {
            val output = result.getOrThrow()
            _uiState.update { state ->
                val doneTask = state.activeDownloads[taskId]?.copy(progress = 1f, status = DownloadStatus.COMPLETED)
                state.copy(
                    activeDownloads = if (doneTask != null) state.activeDownloads + (taskId to doneTask) else state.activeDownloads,
                    userNotice = "تم اكتمال التنزيل بنجاح"
                )
            }
            viewModelScope.launch {
                saveDownloadRecord(video, format, output)
            }
        } else {
            _uiState.update { state ->
                val failedTask = state.activeDownloads[taskId]?.copy(status = DownloadStatus.FAILED)
                state.copy(
                    activeDownloads = if (failedTask != null) state.activeDownloads + (taskId to failedTask) else state.activeDownloads,
                    userNotice = "فشل التنزيل: ${result.exceptionOrNull()?.message}"
                )
            }
        }
    }

    /**
     * The size is stored both as raw bytes and as text from DownloadUtils.formatBytes. Only the
     * video, the format and the output file are used, not the task.
     */
    private suspend fun saveDownloadRecord(video: VideoDownloadInfo, format: VideoFormatItem, output: DownloadOutputResult) {
        val record = DownloadEntity(
            title = video.title,
            author = video.author,
            platformName = video.platform.name,
            thumbnailUrl = video.thumbnailUrl,
            uriString = output.uriString,
            fileSizeBytes = output.fileSizeBytes,
            fileSizeFormatted = DownloadUtils.formatBytes(output.fileSizeBytes),
            formatLabel = format.arabicLabel,
            isAudioOnly = format.isAudioOnly
        )
        repository.saveDownload(record)
    }

    /**
     * The preference is written before loadStorageSettings runs, so the rebuilt label and flag
     * reflect the new value.
     */
    fun toggleOrganizeByPlatform(enabled: Boolean) {
        viewModelScope.launch {
            preferences.organizeByPlatform = enabled
            loadStorageSettings()
        }
    }

    fun setCustomStorage(uri: Uri, displayName: String) {
        viewModelScope.launch {
            preferences.setCustomStorage(uri, displayName)
            loadStorageSettings()
        }
    }

    fun resetToDefaultStorage() {
        viewModelScope.launch {
            preferences.clearCustomStorage()
            loadStorageSettings()
        }
    }

    fun pauseDownload(taskId: String) {
        // The work is cancelled before the status changes, but the collector stays alive. Its
        // PAUSED check then hides the CANCELLED state that follows.
        WorkManager.getInstance(getApplication()).cancelUniqueWork(taskId)
        _uiState.update { state ->
            val task = state.activeDownloads[taskId]
            if (task != null) {
                val pausedTask = task.copy(status = DownloadStatus.PAUSED, speedText = "")
                state.copy(activeDownloads = state.activeDownloads + (taskId to pausedTask))
            } else {
                state
            }
        }
    }

    fun resumeDownload(taskId: String) {
        // Unknown ids return at once. The snapshot taken here is used both for the new DOWNLOADING
        // status and for the work input.
        val activeTask = _uiState.value.activeDownloads[taskId] ?: return
        _uiState.update { state ->
            val updatingTask = activeTask.copy(status = DownloadStatus.DOWNLOADING)
            state.copy(activeDownloads = state.activeDownloads + (taskId to updatingTask))
        }

        // Re-enqueueing under the same id replaces the cancelled or failed work and restarts the
        // collector through observeWorkStatus. The last recorded downloadedBytes is passed along
        // to the worker.
        enqueueDownloadWork(
            taskId = activeTask.id,
            url = activeTask.url,
            title = activeTask.title,
            author = activeTask.author,
            thumbnailUrl = activeTask.thumbnailUrl,
            extension = activeTask.extension,
            platform = activeTask.platform.name,
            isAudio = activeTask.isAudio,
            formatLabel = activeTask.formatLabel,
            downloadedBytes = activeTask.downloadedBytes
        )
    }

    /**
     * Retry follows the same path as resume, so a FAILED task is enqueued again with its last byte
     * count.
     */
    fun retryDownload(taskId: String) {
        resumeDownload(taskId)
    }

    fun cancelDownload(taskId: String) {
        // The collector is cancelled and the task removed right after the work is cancelled, so
        // the task never appears as FAILED.
        WorkManager.getInstance(getApplication()).cancelUniqueWork(taskId)
        downloadJobs.remove(taskId)?.cancel()
        _uiState.update { state ->
            state.copy(activeDownloads = state.activeDownloads - taskId)
        }
    }

    /**
     * The history shown in the UI changes only through the flow collected in observeHistory, not
     * directly here.
     */
    fun deleteHistoryItem(entity: DownloadEntity) {
        viewModelScope.launch {
            repository.removeDownload(entity.id)
        }
    }

    fun clearAllHistory() {
        viewModelScope.launch {
            repository.clearHistory()
        }
    }

    fun openVideoPreview(url: String, title: String) {
        // The path is whatever string the caller passes, and showing the dialog is tied to setting
        // it.
        _uiState.update { it.copy(previewVideoPath = url, previewVideoTitle = title, showPreviewDialog = true) }
    }

    fun closeVideoPreview() {
        // All three preview fields are reset together so a later open starts with no leftover
        // title.
        _uiState.update { it.copy(previewVideoPath = null, previewVideoTitle = null, showPreviewDialog = false) }
    }

    fun dismissNotice() {
        // Only the notice is cleared. Errors in extractionError stay until the next extraction.
        _uiState.update { it.copy(userNotice = null) }
    }
}
