/*
 * Holds four fixed composable lambdas as top-level values, built once and reused: a muted Arabic
 * text, two icons and an icon-with-label row. Theme colors and typography are read only when a
 * lambda runs, so they track the active MaterialTheme.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Drawn in onSurfaceVariant at 70% alpha, so it reads lighter than normal text.
 */
internal val urlPlaceholder: @Composable () -> Unit = {
    Text(
        text = "الصق رابط الفيديو هنا (تيكتوك، انستجرام، فيسبوك...)",
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * With a null contentDescription, accessibility services do not announce this icon.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary
    )
}

internal val clearIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "Clear",
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * The RowScope receiver means it must run inside a Row. The 18 dp icon and 6 dp spacer come before
 * the SemiBold Arabic label.
 */
internal val pasteButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.ContentPaste,
        contentDescription = null,
        modifier = Modifier
            .size(18.dp)
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(
        text = "لصق الرابط",
        fontWeight = FontWeight.SemiBold
    )
}
