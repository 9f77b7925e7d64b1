/*
 * Drives downloads end to end through the DownloaderViewModel taken from the launched activity,
 * against a local server that streams a fixed 800,000-byte body in throttled chunks. Each test
 * starts a download with startDownload and polls the view model's uiState through waitFor, which
 * idles the main looper between checks. At the end it reads the saved content back through the
 * ContentResolver and compares it byte for byte with the served body. The server can be told to
 * fail some requests first, and it answers an open Range request with the remaining tail, so the
 * pause, resume and retry paths can be checked.
 */
package com.velvelor.fastsave

import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.velvelor.fastsave.data.model.DownloadStatus
import com.velvelor.fastsave.data.model.DownloadTask
import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.data.model.VideoFormatItem
import com.velvelor.fastsave.ui.viewmodel.DownloaderViewModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/**
 * Downloads and their controls through the view model MainActivity's Hilt graph made: WorkManager with the
 * application's HiltWorkerFactory, DownloadWorker, VideoDownloader, StorageManager (MediaStore) and
 * the Room history.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val server = MockWebServer()
    /**
     * The bytes vary with their position, so a resume that restarts or skips at a wrong offset
     * cannot match byte for byte. For example, byte 10 is 310 % 251 = 59.
     */
    private val file = ByteArray(800_000) { (it * 31 % 251).toByte() }
    /**
     * Counts the requests still to be answered with 500. The dispatcher decrements it on every
     * request, so it goes below zero once the failures are spent, and that still compares as not
     * above zero.
     */
    private var failuresLeft = 0

    private lateinit var model: DownloaderViewModel

    /** Serves [file], honouring "Range: bytes=N-", slowly enough to be paused mid-way. */
    @Before
    fun start() {
        // Clears the WorkManager instance held statically from an earlier test, so the next
        // getInstance builds it from this test's application.
        forgetWorkManager()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (failuresLeft-- > 0) return MockResponse().setResponseCode(500)
                // Only the open-ended "bytes=N-" form is parsed. For example, "bytes=300000-"
                // gives from = 300000 and a 206 carrying the last 500,000 bytes, while no header
                // gives from = 0 and the whole body with 200.
                val from = request.getHeader("Range")?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
                return MockResponse()
                    .setResponseCode(if (from > 0) 206 else 200)
                    .setBody(Buffer().write(file, from, file.size - from))
                    .throttleBody(16_384, 60, TimeUnit.MILLISECONDS)
            }
        }
        server.start()
        routeAppTrafficTo(server)
        // The view model is scoped to the activity, so this is the same instance the screens use.
        model = ViewModelProvider(rule.activity)[DownloaderViewModel::class.java]
    }

    @After
    fun stop() = server.shutdown()

    /** Starts a download as a format's button does; returns its task id. */
    private fun startDownload(): String {
        val before = model.uiState.value.activeDownloads.keys
        val url = "https://cdn.test/clip.mp4"
        val video = VideoDownloadInfo("Clip", "maker", "", null, "https://www.tiktok.com/@m/video/1", PlatformType.TIKTOK, emptyList())
        model.startDownload(video, VideoFormatItem("tiktok_hd", "HD", "جودة عالية", "1080p", url, "mp4"))
        // The new task id is found as the difference of the key sets, and single() fails if the
        // start added no task or more than one.
        return (model.uiState.value.activeDownloads.keys - before).single()
    }

    private fun task(id: String): DownloadTask? = model.uiState.value.activeDownloads[id]

    private fun waitForStatus(id: String, status: DownloadStatus) = waitFor("$status") { task(id)?.status == status }

    private fun savedBytes(): ByteArray {
        val record = model.uiState.value.downloadHistory.single()
        return rule.activity.contentResolver.openInputStream(Uri.parse(record.uriString))!!.use { it.readBytes() }
    }

    @Test
    fun downloadShowsProgressCompletesAndIsSaved() {
        val id = startDownload()
        // Waits for a count strictly between none and all of the bytes, so progress is observed
        // while the download is still running.
        waitFor("progress") { task(id)!!.downloadedBytes in 1 until file.size }
        assertEquals(DownloadStatus.DOWNLOADING, task(id)!!.status)
        assertTrue(task(id)!!.progress in 0.01f..0.99f)
        waitForStatus(id, DownloadStatus.COMPLETED)
        waitFor("history") { model.uiState.value.downloadHistory.isNotEmpty() }

        val record = model.uiState.value.downloadHistory.single()
        assertEquals(listOf("Clip", "maker", "TIKTOK", "جودة عالية"), listOf(record.title, record.author, record.platformName, record.formatLabel))
        assertEquals(file.size.toLong(), record.fileSizeBytes)
        assertTrue(record.uriString.startsWith("content://media/"))
        assertArrayEquals(file, savedBytes())
    }

    @Test
    fun pausedDownloadResumesIntoTheSameFile() {
        val id = startDownload()
        // Twice, so that a stopped run that wrote on would also append behind the next one.
        repeat(2) {
            // Each round records the current count and waits for it to grow, so every pause lands
            // on a worker that has written more since the last resume.
            val pausedAt = task(id)!!.downloadedBytes
            waitFor("bytes past $pausedAt") { task(id)!!.downloadedBytes > pausedAt }
            // A progress report sent meanwhile is still undelivered when the pause comes.
            Thread.sleep(300)
            model.pauseDownload(id)
            assertEquals(DownloadStatus.PAUSED, task(id)!!.status)
            val work = WorkManager.getInstance(rule.activity)
            // The PAUSED status must survive WorkManager's cancellation of the running work, so it
            // is checked again after every work info for the id has reached CANCELLED.
            waitFor("the cancellation") { work.getWorkInfosForUniqueWork(id).get().all { it.state == WorkInfo.State.CANCELLED } }
            assertEquals(DownloadStatus.PAUSED, task(id)!!.status)
            Thread.sleep(300)
            model.resumeDownload(id)
        }
        waitForStatus(id, DownloadStatus.COMPLETED)
        waitFor("history") { model.uiState.value.downloadHistory.isNotEmpty() }
        // There is one initial request plus one per resume. The first carries no Range header and
        // both resumes ask from a positive offset; because the saved bytes still match, each
        // resume appended at the right place.
        assertEquals(3, server.requestCount)
        assertNull(server.takeRequest().getHeader("Range"))
        repeat(2) { assertTrue(server.takeRequest().getHeader("Range")!!.matches(Regex("bytes=[1-9][0-9]*-"))) }
        assertArrayEquals(file, savedBytes())
    }

    @Test
    fun failedDownloadIsRetriedAndCancelRemovesTheTask() {
        // Only the first request fails with 500, so the task reaches FAILED and the retry's
        // request gets the full body.
        failuresLeft = 1
        val id = startDownload()
        waitForStatus(id, DownloadStatus.FAILED)
        model.retryDownload(id)
        waitForStatus(id, DownloadStatus.COMPLETED)
        waitFor("history") { model.uiState.value.downloadHistory.isNotEmpty() }
        assertArrayEquals(file, savedBytes())

        val second = startDownload()
        model.cancelDownload(second)
        // Cancelling removes the task from activeDownloads at once, with no looper idling, while
        // the completed first task stays.
        assertNull(task(second))
        assertEquals(setOf(id), model.uiState.value.activeDownloads.keys)
    }
}
