/*
 * Holds one navigation tab's title, icon and tag.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class NavTabItem(
    val title: String,
    val icon: ImageVector,
    val tag: String
)
