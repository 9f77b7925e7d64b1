/*
 * Holds two icon lambdas as top-level values, each built once. Colors are read from MaterialTheme
 * when a lambda runs, so they follow the current theme.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal val shareIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Share,
        contentDescription = "Share",
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * Delete takes the error tint, unlike Share's primary tint.
 */
internal val deleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.DeleteOutline,
        contentDescription = "Delete",
        tint = MaterialTheme.colorScheme.error
    )
}
