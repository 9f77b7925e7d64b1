/*
 * Draws one saved download from the history table as a clickable card: a platform pill, the title,
 * and a line of size, format and date, with share and delete buttons at the end. The card only
 * forwards taps to its three callbacks and keeps no state of its own.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvelor.fastsave.data.local.DownloadEntity
import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.downloader.DownloadUtils

/**
 * A saved download; tapping the card previews it.
 */
@Composable
fun HistoryItemCard(
    item: DownloadEntity,
    onClick: () -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Because the Card takes onClick, its whole surface is the tap target. The two IconButtons
    // handle their own clicks, so tapping them calls share or delete instead of the card's action.
    Card(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .testTag("history_${item.id}"),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // platformName must equal a PlatformType constant's name exactly, because valueOf
            // throws IllegalArgumentException for any other string.
            Column(modifier = Modifier.weight(1f)) {
                // platformName is the PlatformType name the worker stored.
                PlatformNamePill(PlatformType.valueOf(item.platformName))
                Spacer(Modifier.height(6.dp))
                // Titles may wrap to two lines before being cut with an ellipsis.
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Three fields joined with bullets: the formatted size, the format label, then the
                // timestamp as DownloadUtils.formatDate renders it.
                Text(
                    text = "${item.fileSizeFormatted} • ${item.formatLabel} • ${DownloadUtils.formatDate(item.timestamp)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            IconButton(onClick = onShare, modifier = Modifier.testTag("share_${item.id}"), content = shareIcon)
            IconButton(onClick = onDelete, modifier = Modifier.testTag("delete_${item.id}"), content = deleteIcon)
        }
    }
}
