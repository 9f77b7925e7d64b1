/*
 * Renders one download task as a card: title and platform pill, a progress bar, a line of bytes
 * and speed, then a status label beside the action buttons. All state comes from the DownloadTask.
 * Each button only forwards to its matching callback, so pausing, resuming, retrying and
 * cancelling happen in the caller. statusText maps each status to the label shown.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvelor.fastsave.data.model.DownloadStatus
import com.velvelor.fastsave.data.model.DownloadTask
import com.velvelor.fastsave.downloader.DownloadUtils

@Composable
fun DownloadProgressCard(
    task: DownloadTask,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onRetry: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The tag embeds the task id so each card can be found on its own when several downloads run.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .testTag("active_${task.id}"),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 lets the title take the space the pill leaves and cut off on one line
                // instead of pushing the pill out.
                Text(
                    text = task.title,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                PlatformNamePill(task.platform)
            }
            Spacer(Modifier.height(10.dp))
            // The lambda form reads progress when the bar is drawn; the value is a fraction, where
            // 1f fills the bar.
            LinearProgressIndicator(
                progress = { task.progress },
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // An unknown total shows only the bytes received so far.
                val total = if (task.totalBytes > 0) " / ${DownloadUtils.formatBytes(task.totalBytes)}" else ""
                Text(
                    text = DownloadUtils.formatBytes(task.downloadedBytes) + total,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    text = task.speedText,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Status and actions share a row, and the label's weight pushes the buttons to the
            // end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Failed tasks get the error colour and every other status the primary colour; the
                // tag carries the task id for tests.
                Text(
                    text = statusText(task.status),
                    modifier = Modifier
                        .weight(1f)
                        .testTag("status_${task.id}"),
                    style = MaterialTheme.typography.labelLarge,
                    color = if (task.status == DownloadStatus.FAILED) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
                )
                // One action fits each state; cancel is always offered and drops the task.
                when (task.status) {
                    // IDLE and COMPLETED fall to the else branch, so they show only the cancel
                    // button.
                    DownloadStatus.DOWNLOADING -> IconButton(onClick = onPause, content = pauseIcon)
                    DownloadStatus.PAUSED -> IconButton(onClick = onResume, content = resumeIcon)
                    DownloadStatus.FAILED -> IconButton(onClick = onRetry, content = retryIcon)
                    else -> Unit
                }
                IconButton(onClick = onCancel, content = cancelIcon)
            }
        }
    }
}

/**
 * With no else branch, this when must name every DownloadStatus constant, so a constant added to
 * the enum fails compilation until it gets a label here.
 */
private fun statusText(status: DownloadStatus): String = when (status) {
    DownloadStatus.IDLE -> "في الانتظار"
    DownloadStatus.DOWNLOADING -> "جارٍ التنزيل"
    DownloadStatus.PAUSED -> "متوقف مؤقتاً"
    DownloadStatus.COMPLETED -> "اكتمل التنزيل"
    DownloadStatus.FAILED -> "فشل التنزيل"
}
