/*
 * Checks where StorageManager.createTarget puts a new file and how that target is written, using
 * StoragePreferences on the Robolectric application context. Without a custom folder, targets go
 * to MediaStore under a video or audio collection and a StreamSave folder, with a platform
 * subfolder only while organizeByPlatform is on. With a custom SAF tree, FolderProvider records
 * the created documents in memory, so the test can see that two files for one platform share one
 * created folder. A tree that no provider answers falls back to MediaStore, where a stream opened
 * in append mode writes after the existing bytes.
 */
package com.velvelor.fastsave

import android.Manifest
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsProvider
import androidx.test.core.app.ApplicationProvider
import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.downloader.StorageManager
import com.velvelor.fastsave.downloader.StoragePreferences
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.FileNotFoundException

/** The storage target rules that downloads and the settings rest on. */
@RunWith(RobolectricTestRunner::class)
class StorageManagerTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val preferences = StoragePreferences(context)
    private val storage = StorageManager(context, preferences)

    @Test
    fun mediaStoreFolderFollowsTypeAndPlatformSetting() {
        val video = storage.createTarget("Clip", "mp4", PlatformType.TIKTOK, isAudio = false)
        assertTrue(video.uriString, video.uriString.startsWith("content://media/external/video/"))
        // With organizeByPlatform left as it is, a video lands under Movies/StreamSave in a TikTok
        // subfolder.
        assertTrue(video.displayLocation, video.displayLocation.startsWith("Movies/StreamSave/TikTok/"))

        preferences.organizeByPlatform = false
        val audio = storage.createTarget("Clip", "mp3", PlatformType.TIKTOK, isAudio = true)
        assertTrue(audio.uriString, audio.uriString.startsWith("content://media/external/audio/"))
        assertTrue(audio.displayLocation, audio.displayLocation.startsWith("Music/StreamSave/") && !audio.displayLocation.contains("TikTok"))
    }

    @Test
    fun customFolderReusesItsPlatformFolder() {
        val info = ProviderInfo().apply {
            authority = "test.documents"
            exported = true
            grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS
            writePermission = Manifest.permission.MANAGE_DOCUMENTS
        }
        // Registers FolderProvider under the test.documents authority, so the tree URI below
        // resolves to it.
        val folder = Robolectric.buildContentProvider(FolderProvider::class.java).create(info).get()
        preferences.setCustomStorage(DocumentsContract.buildTreeDocumentUri("test.documents", "root"), "Mine")

        // Two targets for the same platform must reuse the TikTok folder the first one created
        // instead of creating a second one.
        val first = storage.createTarget("One", "mp4", PlatformType.TIKTOK, isAudio = false)
        val second = storage.createTarget("Two", "mp4", PlatformType.TIKTOK, isAudio = false)
        val directories = folder.documents.filterValues { it.mime == DocumentsContract.Document.MIME_TYPE_DIR }
        assertEquals(listOf("TikTok"), directories.values.map { it.name })
        // Each target's document id maps back to its entry in the provider, and that entry's
        // parent must be the single directory.
        val files = listOf(first, second).map { folder.documents.getValue(DocumentsContract.getDocumentId(Uri.parse(it.uriString))) }
        assertEquals(List(2) { directories.keys.single() }, files.map { it.parent })
    }

    @Test
    fun unusableCustomFolderFallsBackToMediaStoreWhoseTargetAppends() {
        // No DocumentsProvider answers for this tree, so the custom folder cannot be used.
        preferences.setCustomStorage(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Videos"), "Videos")
        val target = storage.createTarget("Clip", "mp4", PlatformType.REDDIT, isAudio = false)
        assertTrue(target.uriString, target.uriString.startsWith("content://media/"))

        // The first stream truncates and the second appends, so the content reads back as 1, 2, 3,
        // 4 rather than just 4.
        target.openStream(false).use { it.write(byteArrayOf(1, 2, 3)) }
        target.openStream(true).use { it.write(byteArrayOf(4)) }
        val uri = Uri.parse(target.uriString)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }
}

/** A documents provider that keeps its folder tree in memory, as a SAF tree the user picked. */
class FolderProvider : DocumentsProvider() {
    /**
     * Holds one entry per document made through createDocument: parent id, display name and MIME
     * type.
     */
    class Document(val parent: String, val name: String, val mime: String)

    val documents = linkedMapOf<String, Document>()

    override fun onCreate() = true

    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String {
        // Ids run doc0, doc1 and so on in creation order. Nothing is ever removed, so the current
        // size always gives an unused id.
        val id = "doc${documents.size}"
        documents[id] = Document(parentDocumentId, displayName, mimeType)
        return id
    }

    /**
     * Walks the parent links upward from documentId, skipping documentId itself, until it reaches
     * an id with no entry, such as the root id.
     */
    override fun isChildDocument(parentDocumentId: String, documentId: String): Boolean =
        generateSequence(documentId) { documents[it]?.parent }.drop(1).any { it == parentDocumentId }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<String>?, sortOrder: String?): Cursor =
        rows(projection, documents.filterValues { it.parent == parentDocumentId }.keys)

    override fun queryDocument(documentId: String, projection: Array<String>?): Cursor = rows(projection, listOf(documentId))

    override fun queryRoots(projection: Array<String>?): Cursor = MatrixCursor(projection ?: emptyArray())

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        throw FileNotFoundException(documentId)

    private fun rows(projection: Array<String>?, ids: Collection<String>): Cursor {
        val columns = projection ?: arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE)
        return MatrixCursor(columns).apply {
            for (id in ids) {
                // An id with no entry, such as the tree's root id, is reported as a folder named
                // root.
                val document = documents[id] ?: Document("", "root", DocumentsContract.Document.MIME_TYPE_DIR)
                addRow(columns.map {
                    when (it) {
                        DocumentsContract.Document.COLUMN_DOCUMENT_ID -> id
                        DocumentsContract.Document.COLUMN_DISPLAY_NAME -> document.name
                        DocumentsContract.Document.COLUMN_MIME_TYPE -> document.mime
                        else -> null
                    }
                })
            }
        }
    }
}
