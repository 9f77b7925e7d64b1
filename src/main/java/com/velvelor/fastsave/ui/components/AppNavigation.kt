/*
 * Draws the same four tabs either as a bottom bar or as a side rail. Both walk navTabs with
 * forEachIndexed, so a tab's list position is the index passed to onSelect and compared with
 * selectedIndex. The caller can therefore swap one layout for the other without changing its index
 * handling.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * The four tabs in index order 0..3, as DownloaderUiState.selectedTab counts them.
 */
private val navTabs = listOf(
    NavTabItem("الرئيسية", Icons.Default.Home, "tab_home"),
    NavTabItem("التنزيلات", Icons.Default.Download, "tab_downloads"),
    NavTabItem("الدليل", Icons.AutoMirrored.Filled.MenuBook, "tab_guide"),
    NavTabItem("الإعدادات", Icons.Default.Settings, "tab_settings")
)

/** The Downloads tab carries the active downloads badge. */
@Composable
private fun TabIcon(index: Int, tab: NavTabItem, downloadsCount: Int) {
    // Every tab other than index 1 passes 0, which DownloadsBadge takes as no badge; with
    // downloadsCount 3, tab 1 shows 3 and the others show nothing.
    DownloadsBadge(if (index == 1) downloadsCount else 0) {
        Icon(tab.icon, contentDescription = tab.title)
    }
}

@Composable
fun AppBottomNavBar(
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    downloadsCount: Int
) {
    // Only the selected flag differs between items. Each item's tag comes from its NavTabItem,
    // giving tests a stable handle for each tab.
    NavigationBar(modifier = Modifier.testTag("bottom_nav")) {
        navTabs.forEachIndexed { index, tab ->
            NavigationBarItem(
                selected = index == selectedIndex,
                onClick = { onSelect(index) },
                icon = { TabIcon(index, tab, downloadsCount) },
                label = { Text(tab.title) },
                modifier = Modifier.testTag(tab.tag)
            )
        }
    }
}

@Composable
fun AppNavRail(
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    downloadsCount: Int
) {
    // Mirrors the bottom bar item for item, with a different container tag so tests can tell which
    // layout is on screen.
    NavigationRail(modifier = Modifier.testTag("nav_rail")) {
        navTabs.forEachIndexed { index, tab ->
            NavigationRailItem(
                selected = index == selectedIndex,
                onClick = { onSelect(index) },
                icon = { TabIcon(index, tab, downloadsCount) },
                label = { Text(tab.title) },
                modifier = Modifier.testTag(tab.tag)
            )
        }
    }
}
