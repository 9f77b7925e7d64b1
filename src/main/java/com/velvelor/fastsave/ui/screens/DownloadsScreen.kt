/*
 * Shows active downloads above the saved history, with platform filter chips and actions for each
 * item. Tasks and history rows come from the UI state. Pause, resume, retry, cancel, filter,
 * preview and delete all go back to the view model; only sharing is handled here, by building a
 * send intent. The empty view appears only when both lists are empty.
 */
package com.velvelor.fastsave.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.velvelor.fastsave.data.local.DownloadEntity
import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.ui.components.DownloadProgressCard
import com.velvelor.fastsave.ui.components.EmptyStateView
import com.velvelor.fastsave.ui.components.HistoryItemCard
import com.velvelor.fastsave.ui.viewmodel.DownloaderUiState
import com.velvelor.fastsave.ui.viewmodel.DownloaderViewModel
import java.io.File

@Composable
fun DownloadsScreen(
    state: DownloaderUiState,
    model: DownloaderViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val filter = state.selectedPlatformFilter
    // A null filter keeps every row; otherwise rows are matched on the stored platform name, so
    // filter X keeps only entities whose platformName is "X". The filter applies only to the
    // history, never to active downloads.
    val history = state.downloadHistory.filter { filter == null || it.platformName == filter.name }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Emptiness is judged on the unfiltered history, so a filter that matches nothing still
        // shows the section title and chips with no cards, letting the user switch back.
        if (state.activeDownloads.isEmpty() && state.downloadHistory.isEmpty()) {
            EmptyStateView(
                title = "لا توجد تنزيلات بعد",
                description = "الصق رابط فيديو في الصفحة الرئيسية لبدء التنزيل، وستظهر ملفاتك هنا",
                modifier = Modifier.fillMaxSize()
            )
            // Leaves the Box lambda early so the list below is not composed.
            return@Box
        }
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 700.dp)
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 16.dp, bottom = 36.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (state.activeDownloads.isNotEmpty()) {
                item { SectionTitle("التنزيلات النشطة") }
                // Active tasks come from the map's values, keyed by task id, so progress updates
                // recompose the matching card instead of shifting items.
                items(state.activeDownloads.values.toList(), key = { it.id }) { task ->
                    DownloadProgressCard(
                        task = task,
                        onPause = { model.pauseDownload(task.id) },
                        onResume = { model.resumeDownload(task.id) },
                        onRetry = { model.retryDownload(task.id) },
                        onCancel = { model.cancelDownload(task.id) }
                    )
                }
            }
            if (state.downloadHistory.isNotEmpty()) {
                item { SectionTitle("سجل التنزيلات") }
                item {
                    // Chips are built from the whole history, not the filtered list, so every
                    // platform stays selectable while a filter is on. distinct keeps first-seen
                    // order, so history [A, B, A] gives the chips All, A, B.
                    PlatformFilterChips(
                        platforms = state.downloadHistory.map { PlatformType.valueOf(it.platformName) }.distinct(),
                        selected = filter,
                        onSelect = model::setPlatformFilter
                    )
                }
                // History items use each entity's id as their key; preview passes the stored uri
                // string and the title to the view model.
                items(history, key = { it.id }) { entity ->
                    HistoryItemCard(
                        item = entity,
                        onClick = { model.openVideoPreview(entity.uriString, entity.title) },
                        onShare = { shareDownload(context, entity) },
                        onDelete = { model.deleteHistoryItem(entity) }
                    )
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onBackground
    )
}

/** "All" (a null filter) first, then each platform the history holds. */
@Composable
private fun PlatformFilterChips(
    platforms: List<PlatformType>,
    selected: PlatformType?,
    onSelect: (PlatformType?) -> Unit
) {
    // The row scrolls sideways, so many platforms never squeeze the chips.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        FilterChip(
            selected = selected == null,
            onClick = { onSelect(null) },
            label = { Text("الكل") },
            modifier = Modifier.testTag("filter_all")
        )
        platforms.forEach { platform ->
            FilterChip(
                selected = selected == platform,
                onClick = { onSelect(platform) },
                label = { Text(platform.arabicName) },
                modifier = Modifier.testTag("filter_${platform.name}")
            )
        }
    }
}

/**
 * Sends the saved file through the system chooser. A plain path from the legacy target is shared
 * through the app's FileProvider (R.xml.file_paths); MediaStore and SAF uris are shared as they are.
 */
private fun shareDownload(context: Context, entity: DownloadEntity) {
    val uri = if (entity.uriString.startsWith("content://")) {
        Uri.parse(entity.uriString)
    } else {
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(entity.uriString))
    }
    val send = Intent(Intent.ACTION_SEND).apply {
        type = if (entity.isAudioOnly) "audio/*" else "video/*"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TITLE, entity.title)
        // The read grant lets the chosen app open the uri without a storage permission of its own.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(send, "مشاركة الملف"))
}
