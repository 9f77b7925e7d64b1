/*
 * Drives the app's screens through Compose test tags in a 400dp-wide MainActivity, while
 * routeAppTrafficTo sends every request to a local server with three routes: a delayed Open Graph
 * page and two small direct media files. The helpers enter a link on the home tab, extract it,
 * press the direct video format, and wait for the history card whose tag carries the expected
 * record id. The tests cover blank, typed, cleared and pasted links, an invalid link's error,
 * history order, filter, preview, share and delete, the guide's sample link, the storage settings
 * with the folder picker, and the permission request and transient notice at launch.
 */
package com.velvelor.fastsave

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.ViewModelProvider
import com.velvelor.fastsave.downloader.StoragePreferences
import com.velvelor.fastsave.ui.viewmodel.DownloaderViewModel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** Extraction, history, guide, settings and notices through MainActivity with the real Hilt graph; the network is a local server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class UiFlowsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val server = MockWebServer()
    /**
     * It is a getter, so each use looks up the activity-scoped view model through the rule's
     * current activity.
     */
    private val model get() = ViewModelProvider(rule.activity)[DownloaderViewModel::class.java]

    @Before
    fun start() {
        forgetWorkManager()
        server.dispatcher = routes(
            "blog.test/post" to {
                // The 300 ms body delay keeps extraction running long enough for the extracting
                // indicator to be seen.
                page("""<meta property="og:title" content="Trip" /><meta property="og:video" content="https://blog.test/v.mp4" />""")()
                    .setBodyDelay(300, TimeUnit.MILLISECONDS)
            },
            "files.test/a.mp4" to { MockResponse().setBody(Buffer().write(ByteArray(3000) { 1 })) },
            "v.redd.it/x/b.mp4" to { MockResponse().setBody(Buffer().write(ByteArray(5000) { 2 })) }
        )
        server.start()
        routeAppTrafficTo(server)
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Polls the semantics tree until exactly count nodes carry the tag, so a count of 0 waits for
     * the node to be removed.
     */
    private fun waitForTag(tag: String, count: Int = 1) =
        rule.waitUntil(30_000) { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().size == count }

    private fun enterLink(url: String) {
        rule.onNodeWithTag("tab_home").performClick()
        // Uses replacement rather than input, so any text already in the field is overwritten.
        rule.onNodeWithTag("url_input").performTextReplacement(url)
    }

    /** Extracts a direct media link and presses its format button; the worker saves it to the history. */
    private fun downloadDirect(url: String, historyId: Long) {
        enterLink(url)
        rule.onNodeWithTag("extract_button").performClick()
        waitForTag("format_direct_video")
        rule.onNodeWithTag("format_direct_video").performClick()
        // The caller passes the id the new history record is expected to get: 1 for the first
        // download in a test and 2 for the second.
        waitForTag("history_$historyId")
    }

    @Test
    fun typedAndPastedLinksAreExtractedAndABlankFieldDoesNothing() {
        // With an empty field, pressing extract sends no request and shows no progress.
        rule.onNodeWithTag("extract_button").performClick()
        rule.waitForIdle()
        assertEquals(0, server.requestCount)
        rule.onNodeWithTag("extracting").assertDoesNotExist()

        rule.onNodeWithTag("url_input").performTextInput("https://typed.test/x")
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithTag("url_input").assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, androidx.compose.ui.text.AnnotatedString("")))

        rule.activity.getSystemService(ClipboardManager::class.java)!!
            .setPrimaryClip(ClipData.newPlainText("link", "https://blog.test/post"))
        rule.onNodeWithTag("paste_button").performClick()
        // With the clock stopped, one frame after the press shows the extracting indicator while
        // the delayed page is still pending. Auto-advance is turned back on afterwards so the
        // result can arrive.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithTag("extract_button").performClick()
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithTag("extracting").assertExists()
        rule.mainClock.autoAdvance = true

        waitForTag("video_card")
        rule.onNodeWithText("Trip").assertExists()
        rule.onNodeWithText("بواسطة: Universal Content").assertExists()
        rule.onNodeWithTag("format_univ_hd").assertTextEquals("تحميل بجودة عالية • HD")
        rule.onNodeWithTag("format_univ_audio").assertTextEquals("استخراج الصوت (MP3) • Audio")
        // Only the path is recorded here, because the pasted link's host went into the
        // X-Original-Host header.
        assertEquals("/post", server.takeRequest().path)
    }

    @Test
    fun invalidLinkShowsTheErrorAndItsNotice() {
        rule.mainClock.autoAdvance = false
        enterLink("not a link")
        rule.onNodeWithTag("extract_button").performClick()
        // Five frames let the failure reach both the inline error and the notice text that
        // prefixes it.
        repeat(5) { rule.mainClock.advanceTimeByFrame() }
        rule.onNodeWithTag("extraction_error").assertExists()
        rule.onNodeWithText("الرابط المدخل غير صالح أو غير مكتمل").assertExists()
        rule.onNodeWithText("خطأ في استخراج الفيديو: الرابط المدخل غير صالح أو غير مكتمل").assertExists()
        rule.onNodeWithTag("video_card").assertDoesNotExist()
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp") // the two active cards and the two history cards on one screen
    fun historyListsNewestFirstFiltersPreviewsSharesAndDeletes() {
        rule.onNodeWithTag("tab_downloads").performClick()
        rule.onNodeWithText("لا توجد تنزيلات بعد").assertExists()
        downloadDirect("https://files.test/a.mp4", 1)
        downloadDirect("https://v.redd.it/x/b.mp4", 2)

        // history_2 is put first in the list, so the check holds only when the second, newer
        // download sits above the first.
        val cards = rule.onAllNodesWithTag("history_2").fetchSemanticsNodes() + rule.onAllNodesWithTag("history_1").fetchSemanticsNodes()
        assert(cards[0].boundsInRoot.top < cards[1].boundsInRoot.top) { "newest first" }
        // The Reddit filter keeps only the v.redd.it download.
        rule.onNodeWithTag("filter_REDDIT").performClick()
        rule.onNodeWithTag("history_1").assertDoesNotExist()
        rule.onNodeWithTag("history_2").assertExists()
        rule.onNodeWithTag("filter_all").performClick()
        rule.onNodeWithTag("history_1").assertExists()

        rule.onNodeWithTag("history_1").performClick()
        rule.onNodeWithTag("video_preview").assertExists()
        // The file name must appear inside the preview dialog, not only on the history card behind
        // it.
        rule.onNode(hasText("a.mp4") and hasAnyAncestor(hasTestTag("video_preview"))).assertExists()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithTag("video_preview").assertDoesNotExist()

        rule.onNodeWithTag("share_1").performClick()
        // Sharing starts a chooser that wraps an ACTION_SEND whose stream is the saved record's
        // content URI.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val saved = model.uiState.value.downloadHistory.first { it.id == 1L }
        @Suppress("DEPRECATION")
        assertEquals(Uri.parse(saved.uriString), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        rule.onNodeWithTag("delete_1").performClick()
        // Deletion reaches the list through the history flow, so the test waits for the card to go
        // instead of checking at once.
        waitForTag("history_1", 0)
        rule.onNodeWithTag("history_2").assertExists()
    }

    @Test
    fun guideSampleFillsHomeFieldAndSwitchesToHome() {
        rule.onNodeWithTag("tab_guide").performClick()
        rule.onNodeWithTag("use_sample_tiktok").performClick()
        rule.onNodeWithTag("tab_home").assertIsSelected()
        // After the switch to home, the sample link must appear as the field's editable text.
        rule.onNodeWithTag("url_input")
            .assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, androidx.compose.ui.text.AnnotatedString("https://www.tiktok.com/@sample/video/7311223344556677889")))
    }

    @Test
    fun settingsOrganizeFolderDefaultStorageAndClearHistory() {
        downloadDirect("https://files.test/a.mp4", 1)
        rule.onNodeWithTag("tab_settings").performClick()
        val default = "مجلد الفيديوهات العام (Movies/StreamSave)"
        // While organizing by platform is on, which it is by default here, the label adds the
        // per-platform suffix. The switch removes the suffix, and a fresh StoragePreferences reads
        // the stored setting back.
        rule.onNodeWithTag("storage_label").assertTextEquals("$default (مجلدات فرعية حسب المنصة)")

        rule.onNodeWithTag("organize_switch").performClick()
        rule.onNodeWithTag("storage_label").assertTextEquals(default)
        assertFalse(StoragePreferences(rule.activity).organizeByPlatform)

        rule.onNodeWithTag("pick_folder").performClick()
        val picker = shadowOf(rule.activity).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Download/Videos")
        // The picker's result is delivered by hand. The label then shows the tree's path without
        // its volume prefix, and the tree URI is stored.
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        rule.onNodeWithTag("storage_label").assertTextEquals("مجلد مخصص: Download/Videos")
        assertEquals(tree.toString(), StoragePreferences(rule.activity).customTreeUri)

        // Going back to default storage restores the default label and clears the stored tree URI.
        rule.onNodeWithTag("default_storage").performClick()
        rule.onNodeWithTag("storage_label").assertTextEquals(default)
        assertNull(StoragePreferences(rule.activity).customTreeUri)

        rule.onNodeWithTag("clear_history").performClick()
        rule.onNodeWithTag("tab_downloads").performClick()
        // Clearing the history empties both the downloads screen and the view model's list.
        waitForTag("history_1", 0)
        assertEquals(emptyList<Any>(), model.uiState.value.downloadHistory)
    }

    @Test
    fun notificationPermissionIsAskedAtLaunchAndANoticeShowsAsSnackbarAndClears() {
        // POST_NOTIFICATIONS is the only permission requested at launch.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
        enterLink("https://files.test/a.mp4")
        rule.onNodeWithTag("extract_button").performClick()
        waitForTag("format_direct_video")
        rule.mainClock.autoAdvance = false
        rule.onNodeWithTag("format_direct_video").performClick()
        repeat(5) { rule.mainClock.advanceTimeByFrame() }
        rule.onNodeWithText("بدأ تنزيل: a.mp4...").assertExists()
        // The top bar's and the Downloads tab's badges count the active download.
        assertEquals(2, rule.onAllNodesWithTag("downloads_badge", useUnmergedTree = true).fetchSemanticsNodes().size)

        // After six seconds of frame time the snackbar is gone and userNotice is null, so
        // dismissing the notice also clears it in the view model.
        rule.mainClock.advanceTimeBy(6_000)
        rule.onNodeWithText("بدأ تنزيل: a.mp4...").assertDoesNotExist()
        assertNull(model.uiState.value.userNotice)
    }
}
