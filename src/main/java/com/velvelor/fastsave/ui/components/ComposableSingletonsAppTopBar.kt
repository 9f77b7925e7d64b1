/*
 * Holds one icon lambda as a top-level value, built once and shared.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The BoxScope receiver limits it to slots that run inside a Box.
 */
internal val activeDownloadsIcon: @Composable BoxScope.() -> Unit = {
    Icon(Icons.Default.Download, "Active Downloads", tint = MaterialTheme.colorScheme.primary)
}
