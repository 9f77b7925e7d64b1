package com.velvelor.fastsave

import android.net.Uri
import android.provider.DocumentsContract
import androidx.test.core.app.ApplicationProvider
import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.downloader.StorageManager
import com.velvelor.fastsave.downloader.StoragePreferences
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The storage target rules that downloads (job 5) and the settings (job 9) rest on. */
@RunWith(RobolectricTestRunner::class)
class StorageManagerTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val preferences = StoragePreferences(context)
    private val storage = StorageManager(context, preferences)

    @Test
    fun mediaStoreFolderFollowsTypeAndPlatformSetting() {
        val video = storage.createTarget("Clip", "mp4", PlatformType.TIKTOK, isAudio = false)
        assertTrue(video.uriString, video.uriString.startsWith("content://media/external/video/"))
        assertTrue(video.displayLocation, video.displayLocation.startsWith("Movies/StreamSave/TikTok/"))

        preferences.organizeByPlatform = false
        val audio = storage.createTarget("Clip", "mp3", PlatformType.TIKTOK, isAudio = true)
        assertTrue(audio.uriString, audio.uriString.startsWith("content://media/external/audio/"))
        assertTrue(audio.displayLocation, audio.displayLocation.startsWith("Music/StreamSave/") && !audio.displayLocation.contains("TikTok"))
    }

    @Test
    fun unusableCustomFolderFallsBackToMediaStoreWhoseTargetAppends() {
        // No DocumentsProvider answers for this tree, so the custom folder cannot be used.
        preferences.setCustomStorage(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Videos"), "Videos")
        val target = storage.createTarget("Clip", "mp4", PlatformType.REDDIT, isAudio = false)
        assertTrue(target.uriString, target.uriString.startsWith("content://media/"))

        target.openStream(false).use { it.write(byteArrayOf(1, 2, 3)) }
        target.openStream(true).use { it.write(byteArrayOf(4)) }
        val uri = Uri.parse(target.uriString)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }
}
