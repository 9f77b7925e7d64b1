/*
 * The home tab: a link field and an extract button, then whatever the view model's state holds.
 * That means a progress row while extracting, an error card, and the extracted video with one
 * download button per format. Text edits and the extract tap go straight to the view model, and
 * picking a format calls startDownload with the current video and that format. Each block appears
 * only when its state field is set.
 */
package com.velvelor.fastsave.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.data.model.VideoFormatItem
import com.velvelor.fastsave.ui.components.PlatformNamePill
import com.velvelor.fastsave.ui.components.UrlInputField
import com.velvelor.fastsave.ui.viewmodel.DownloaderUiState
import com.velvelor.fastsave.ui.viewmodel.DownloaderViewModel

@Composable
fun HomeScreen(
    state: DownloaderUiState,
    model: DownloaderViewModel,
    modifier: Modifier = Modifier
) {
    ScrollingScreen(modifier) {
        UrlInputField(value = state.inputUrl, onValueChange = model::onUrlChanged)
        // Disabled while isExtracting is true, so a second tap cannot start another extraction
        // until the first ends.
        Button(
            onClick = model::extractVideo,
            enabled = !state.isExtracting,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .testTag("extract_button"),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text(text = "استخراج الفيديو", fontWeight = FontWeight.Bold)
        }

        // The spinner row is tagged so tests can wait for extraction to start and finish.
        if (state.isExtracting) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.testTag("extracting")) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 3.dp)
                Spacer(Modifier.width(12.dp))
                Text(text = "جارٍ استخراج معلومات الفيديو...", style = MaterialTheme.typography.bodyMedium)
            }
        }

        // The error and the video card are drawn independently, so if the state carries both, they
        // appear together with the error first.
        state.extractionError?.let { error ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("extraction_error"),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
            ) {
                Text(
                    text = error,
                    modifier = Modifier.padding(14.dp),
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
            }
        }

        // The lambda captures this video, so a format tap always downloads from the video the card
        // is showing.
        state.extractedVideo?.let { video ->
            VideoInfoCard(video = video, onDownload = { format -> model.startDownload(video, format) })
        }
    }
}

@Composable
private fun VideoInfoCard(
    video: VideoDownloadInfo,
    onDownload: (VideoFormatItem) -> Unit
) {
    // The card is tagged video_card so tests can detect a successful extraction.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("video_card"),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
    ) {
        // Children are spaced 8dp apart, so the pill, the texts and the format buttons need no
        // spacers.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            PlatformNamePill(video.platform)
            Text(
                text = video.title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = "بواسطة: ${video.author}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // No image loader is bundled, so the thumbnail is given as its link.
            if (video.thumbnailUrl.isNotBlank()) {
                // maxLines 1 keeps a long link from growing the card, and the text is not
                // clickable.
                Text(
                    text = "الصورة المصغرة: ${video.thumbnailUrl}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                    maxLines = 1
                )
            }
            // One button per format, in list order. Each tag uses the format id, so id 2 gives
            // format_2, and the label joins the Arabic label with the quality.
            video.formats.forEach { format ->
                OutlinedButton(
                    onClick = { onDownload(format) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("format_${format.id}"),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text(text = "${format.arabicLabel} • ${format.quality}", fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
