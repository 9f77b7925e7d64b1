/*
 * Shows a saved video in a modal dialog with its file name, a close button and an embedded
 * platform VideoView with media controls. The close button and the dialog's own dismiss request
 * both go to the same onDismiss. Playback begins by itself once the player is prepared.
 */
package com.velvelor.fastsave.ui.components

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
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
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog

/**
 * Plays a saved download: a content:// uri or, from the legacy target, a plain file path (which
 * Uri.parse leaves without a scheme, and the player reads as a file).
 */
@Composable
fun VideoPlayerDialog(
    filePath: String,
    fileName: String,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Card(shape = RoundedCornerShape(18.dp), modifier = Modifier.testTag("video_preview")) {
            Column(modifier = Modifier.padding(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = fileName,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    IconButton(onClick = onDismiss, content = closeIcon)
                }
                // The factory runs once when the view is first created, and no update block is
                // given, so a later change of filePath within the same composition does not load
                // the new video.
                AndroidView(
                    factory = { context ->
                        VideoView(context).apply {
                            // The controller is anchored to the VideoView itself, so its play and
                            // seek bar is placed over the player.
                            setMediaController(MediaController(context).also { it.setAnchorView(this) })
                            // The prepared listener is set before the uri, so start() is already
                            // in place when preparation finishes.
                            setOnPreparedListener { start() }
                            setVideoURI(Uri.parse(filePath))
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(260.dp)
                )
            }
        }
    }
}
