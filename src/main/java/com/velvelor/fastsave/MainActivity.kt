/*
 * Hosts the app's Compose UI: the activity sets content to a themed root composable that collects
 * DownloaderViewModel state and routes user actions back to the model. The root wires a persistent
 * folder picker, a one-time notification permission request, a snackbar for pending notices and a
 * video preview dialog around an adaptive layout. The layout measures available width and places
 * either a bottom bar or a navigation rail beside one shared screen switcher, which maps the
 * selected tab index to a screen. Navigation always goes through model.setTab, so the selected tab
 * lives in view model state rather than in the UI.
 */
package com.velvelor.fastsave

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.velvelor.fastsave.ui.components.AppBottomNavBar
import com.velvelor.fastsave.ui.components.AppNavRail
import com.velvelor.fastsave.ui.components.AppTopBar
import com.velvelor.fastsave.ui.components.VideoPlayerDialog
import com.velvelor.fastsave.ui.screens.DownloadsScreen
import com.velvelor.fastsave.ui.screens.HomeScreen
import com.velvelor.fastsave.ui.screens.PlatformsGuideScreen
import com.velvelor.fastsave.ui.screens.SettingsScreen
import com.velvelor.fastsave.ui.theme.VideoDownloaderTheme
import com.velvelor.fastsave.ui.viewmodel.DownloaderUiState
import com.velvelor.fastsave.ui.viewmodel.DownloaderViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * The launcher activity. No Hilt processor runs, so the superclass is written out as
 * Hilt_MainActivity and @AndroidEntryPoint is inert documentation.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Only composes the root inside the app theme; all state and behaviour come from MainAppEntry
     * and its view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            VideoDownloaderTheme {
                MainAppEntry()
            }
        }
    }
}

/**
 * Root composable choosing the navigation layout from the available screen **width**.
 *
 * - Compact (<600dp): [AppBottomNavBar] + full-screen lists.
 * - Wide (>=600dp): [AppNavRail] + weight-driven content pane for larger screens/foldables.
 */
@Composable
fun MainAppEntry(
    model: DownloaderViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Lifecycle-aware collection stops reading uiState while the activity is below STARTED, and
    // every composable below reads this single snapshot.
    val state by model.uiState.collectAsStateWithLifecycle()
    // Remembered so the same host, and any snackbar it is showing, survives recomposition; both
    // scaffold variants share it.
    val snackbarHostState = remember { SnackbarHostState() }

    // Pick a SAF directory and keep read/write access to it.
    val directoryPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { treeUri: Uri? ->
        if (treeUri != null) {
            // takePersistableUriPermission throws if the grant cannot be persisted. The folder is
            // then not saved, since access to it would end when the process dies.
            runCatching {
                context.contentResolver.takePersistableUriPermission(
                    treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }.onSuccess {
                // The label is the text after the last colon of the tree's last path segment, for
                // example "primary:Download/Videos" gives "Download/Videos"; a segment without a
                // colon is kept whole, and a null segment falls back to a fixed label.
                model.setCustomStorage(treeUri, treeUri.lastPathSegment?.substringAfterLast(':') ?: "مجلد مخصص")
            }
        }
    }

    // Request notification permission (Android 13+).
    RequestPermissionsOnLaunch()

    // Show pending user notices as a snackbar.
    NoticeSnackbarEffect(state.userNotice, snackbarHostState) {
        // Runs only after the snackbar has finished, clearing the notice in the model so the
        // effect's key returns to null.
        model.dismissNotice()
    }

    // Adaptive scaffolding routing.
    AdaptiveAppLayout(
        uiState = state,
        model = model,
        snackbarHostState = snackbarHostState,
        onPickFolder = { directoryPicker.launch(null) }
    )

    // Video preview dialog.
    VideoPreviewDialogEffect(state, model)
}

@Composable
private fun RequestPermissionsOnLaunch() {
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions request
    // nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The result callback is empty, so a denial is ignored and the app carries on.
        val permissionLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { }

        // The Unit key runs the request once each time this composable enters composition, so a
        // recreated activity asks again.
        LaunchedEffect(Unit) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}

@Composable
private fun AdaptiveAppLayout(
    uiState: DownloaderUiState,
    model: DownloaderViewModel,
    snackbarHostState: SnackbarHostState,
    onPickFolder: () -> Unit
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // The width comes from the measured constraints, so rotation or window resizing can switch
        // layouts; for example 411dp is compact and 800dp is wide.
        val isWideScreen = maxWidth >= 600.dp

        if (isWideScreen) {
            WideScreenScaffold(uiState, model, snackbarHostState, onPickFolder)
        } else {
            CompactScreenScaffold(uiState, model, snackbarHostState, onPickFolder)
        }
    }
}

@Composable
private fun CompactScreenScaffold(
    uiState: DownloaderUiState,
    model: DownloaderViewModel,
    snackbarHostState: SnackbarHostState,
    onPickFolder: () -> Unit
) {
    // Compact layout puts navigation in the bottom bar; tapping the top bar's downloads action
    // jumps to tab 1, and its count is the number of active downloads.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            AppTopBar(
                title = "محمل الفيديوهات",
                subtitle = "تنزيل المقاطع والصوتيات بدون علامة مائية",
                downloadsCount = uiState.activeDownloads.size
            ) { model.setTab(1) }
        },
        bottomBar = {
            AppBottomNavBar(
                selectedIndex = uiState.selectedTab,
                onSelect = { model.setTab(it) },
                downloadsCount = uiState.activeDownloads.size
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        // No extra content insets, to avoid applying them twice.
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { paddingValues ->
        ScreenSwitcher(uiState, model, Modifier.padding(paddingValues), onPickFolder)
    }
}

@Composable
private fun WideScreenScaffold(
    uiState: DownloaderUiState,
    model: DownloaderViewModel,
    snackbarHostState: SnackbarHostState,
    onPickFolder: () -> Unit
) {
    // Same top bar as the compact layout but with no bottom bar, because the navigation rail
    // inside the content row replaces it.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            AppTopBar(
                title = "محمل الفيديوهات",
                subtitle = "تنزيل المقاطع والصوتيات بدون علامة مائية",
                downloadsCount = uiState.activeDownloads.size
            ) { model.setTab(1) }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        // No extra content insets, to avoid applying them twice.
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { paddingValues ->
        Row(Modifier.fillMaxSize().padding(paddingValues)) {
            AppNavRail(
                selectedIndex = uiState.selectedTab,
                onSelect = { model.setTab(it) },
                downloadsCount = uiState.activeDownloads.size
            )
            // weight(1f) gives the screen all the row width the rail does not use.
            ScreenSwitcher(uiState, model, Modifier.weight(1f), onPickFolder)
        }
    }
}

@Composable
private fun ScreenSwitcher(
    state: DownloaderUiState,
    model: DownloaderViewModel,
    modifier: Modifier,
    onPickFolder: () -> Unit
) {
    // Indices 0 to 3 must match the order of items in the bottom bar and rail; any other value
    // renders nothing.
    when (state.selectedTab) {
        0 -> HomeScreen(state = state, model = model, modifier = modifier)
        1 -> DownloadsScreen(state = state, model = model, modifier = modifier)
        // Choosing a sample fills the URL field first and then switches to the home tab, where
        // that URL is shown.
        2 -> PlatformsGuideScreen(
            onUseSampleUrl = { platformUrl ->
                model.onUrlChanged(platformUrl)
                model.setTab(0)
            },
            modifier = modifier
        )
        // The settings screen gets only plain values and callbacks; the folder callback launches
        // the SAF picker set up in MainAppEntry.
        3 -> SettingsScreen(
            organizeByPlatform = state.organizeByPlatform,
            storageLabel = state.storageLocationName,
            onOrganizeChanged = { model.toggleOrganizeByPlatform(it) },
            onPickFolder = onPickFolder,
            onUseAppStorage = { model.resetToDefaultStorage() },
            onClearHistory = { model.clearAllHistory() },
            modifier = modifier
        )
        else -> Unit
    }
}

@Composable
private fun NoticeSnackbarEffect(
    notice: String?,
    hostState: SnackbarHostState,
    onDismiss: () -> Unit
) {
    // Keyed on the notice text: a new notice cancels the running effect and shows the new one, and
    // the cancelled showSnackbar never reaches onDismiss for the old text.
    LaunchedEffect(notice) {
        if (notice != null) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the dismissal
            // below waits for it.
            hostState.showSnackbar(message = notice, duration = SnackbarDuration.Short)
            onDismiss()
        }
    }
}

@Composable
private fun VideoPreviewDialogEffect(
    state: DownloaderUiState,
    model: DownloaderViewModel
) {
    // The dialog appears only when the flag is set and a path exists; a missing title falls back
    // to a fixed label.
    if (state.showPreviewDialog && state.previewVideoPath != null) {
        // Closing the dialog calls closeVideoPreview, which should clear the flag or the path so
        // the dialog leaves composition.
        VideoPlayerDialog(
            filePath = state.previewVideoPath,
            fileName = state.previewVideoTitle ?: "معاينة الفيديو"
        ) { model.closeVideoPreview() }
    }
}
