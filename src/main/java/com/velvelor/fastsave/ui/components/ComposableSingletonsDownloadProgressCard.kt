/*
 * Holds four fixed icon lambdas as top-level values, each built once and reused. None reads
 * outside state, so sharing them across compositions changes nothing.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Pause and the next two icons use the primary tint.
 */
internal val pauseIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Pause, contentDescription = "Pause", tint = MaterialTheme.colorScheme.primary)
}

internal val resumeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.PlayArrow, contentDescription = "Resume", tint = MaterialTheme.colorScheme.primary)
}

internal val retryIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = "Retry", tint = MaterialTheme.colorScheme.primary)
}

/**
 * Cancel alone uses the error tint, which sets it apart from the other actions.
 */
internal val cancelIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Cancel", tint = MaterialTheme.colorScheme.error)
}
