/*
 * Top app bar with a two-line title and a downloads action, plus the count badge shared with the
 * navigation bars. The badge slot stays empty unless the count is positive, so zero or negative
 * counts show the bare icon.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    subtitle: String,
    downloadsCount: Int,
    onDownloadsClick: () -> Unit
) {
    // The title slot stacks the title over the subtitle, the second in a smaller, muted style.
    TopAppBar(
        title = {
            Column {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        },
        actions = {
            IconButton(onClick = onDownloadsClick, modifier = Modifier.testTag("top_downloads")) {
                // The icon lambda is passed as the badge's content, so the same icon draws whether
                // or not a badge appears.
                DownloadsBadge(downloadsCount, activeDownloadsIcon)
            }
        }
    )
}

/**
 * The count badge shows only while downloads are active; the navigation bars use it too.
 */
@Composable
internal fun DownloadsBadge(count: Int, icon: @Composable BoxScope.() -> Unit) {
    // The badge lambda is read again on each recomposition, so a change of count adds or drops the
    // badge without any other state.
    BadgedBox(
        badge = {
            if (count > 0) {
                Badge(modifier = Modifier.testTag("downloads_badge")) { Text(count.toString()) }
            }
        },
        content = icon
    )
}
