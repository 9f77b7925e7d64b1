/*
 * Decides where a downloaded media file is written and returns that choice as a MediaOutputTarget
 * whose callbacks the caller uses to write and then finish the file. createTarget tries the
 * user-chosen Storage Access Framework tree first, then MediaStore on Android 10 and above, then a
 * plain File under the public Movies directory on older versions. Every setting is read from
 * StoragePreferences at call time, so a changed preference applies to the next target. MediaStore
 * entries start hidden as pending and only become visible when onComplete runs, so callers must
 * invoke it after writing. deleteMedia accepts either form of uriString that these targets
 * produce.
 */
package com.velvelor.fastsave.downloader

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.velvelor.fastsave.data.model.PlatformType
import java.io.File
import java.io.FileOutputStream

class StorageManager(
    private val context: Context,
    private val preferences: StoragePreferences = StoragePreferences(context)
) {
    /**
     * The filename is sanitized once here and reused by whichever of the three branches is taken.
     */
    fun createTarget(title: String, extension: String, platform: PlatformType, isAudio: Boolean): MediaOutputTarget {
        val filename = DownloadUtils.sanitizeFilename(title, extension)

        // 1. If user selected a custom SAF directory, use it
        val customTree = preferences.customTreeUri
        if (!customTree.isNullOrBlank()) {
            // Any exception, such as a revoked tree permission, or a null result falls through to
            // default storage instead of failing the download.
            val customTarget = runCatching { createCustomSafTarget(Uri.parse(customTree), filename, platform, extension, isAudio) }.getOrNull()
            if (customTarget != null) return customTarget
        }

        // 2. If Android 10+ (Q+), use MediaStore API for scoped public storage
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            createMediaStoreTarget(filename, platform, extension, isAudio)
        } else {
            // 3. Fallback for Android 9 and below
            createLegacyPublicTarget(filename, platform, extension)
        }
    }

    private fun createCustomSafTarget(
        treeUri: Uri,
        filename: String,
        platform: PlatformType,
        extension: String,
        isAudio: Boolean
    ): MediaOutputTarget? {
        // A tree URI is not itself a document URI, so it is turned into the root directory's
        // document URI, which createDocument and the child query need.
        val docId = DocumentsContract.getTreeDocumentId(treeUri)
        var dirUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId)

        // Use the platform folder, created on first use, if option is enabled; on failure the root
        // folder is used
        if (preferences.organizeByPlatform) {
            val platformFolderUri = runCatching {
                val existingId = context.contentResolver.query(
                    DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId),
                    arrayOf(
                        DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                        DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                        DocumentsContract.Document.COLUMN_MIME_TYPE
                    ),
                    null, null
                )?.use { cursor ->
                    var found: String? = null
                    // Stops at the first match, reading columns by their projection order: 0 is
                    // the id, 1 the name and 2 the MIME type; an entry with the platform's name
                    // that is not a directory is skipped.
                    while (found == null && cursor.moveToNext()) {
                        if (cursor.getString(1) == platform.title && cursor.getString(2) == DocumentsContract.Document.MIME_TYPE_DIR) {
                            found = cursor.getString(0)
                        }
                    }
                    found
                }
                // Reuses an existing folder, otherwise creates one under the root; a null result
                // from createDocument leaves dirUri at the root.
                existingId?.let { DocumentsContract.buildDocumentUriUsingTree(treeUri, it) } ?: DocumentsContract.createDocument(
                    context.contentResolver,
                    dirUri,
                    DocumentsContract.Document.MIME_TYPE_DIR,
                    platform.title
                )
            }.getOrNull()

            if (platformFolderUri != null) {
                dirUri = platformFolderUri
            }
        }

        val mime = if (isAudio) "audio/mpeg" else "video/$extension"
        // A null here makes createTarget fall back to default storage.
        val fileUri = DocumentsContract.createDocument(context.contentResolver, dirUri, mime, filename)
            ?: return null

        val folderLabel = preferences.customDisplayName ?: "مجلد مخصص"
        val displayLoc = "$folderLabel/${platform.title}/$filename"

        return MediaOutputTarget(
            uriString = fileUri.toString(),
            displayLocation = displayLoc,
            openStream = { append ->
                context.contentResolver.openOutputStream(fileUri, if (append) "wa" else "w")
                    ?: throw IllegalStateException("Cannot write to SAF")
            }
        )
    }

    private fun createMediaStoreTarget(
        filename: String,
        platform: PlatformType,
        extension: String,
        isAudio: Boolean
    ): MediaOutputTarget {
        val mimeType = if (isAudio) "audio/mpeg" else "video/$extension"
        // For a platform titled X and a video, this gives the relative path
        // "Movies/StreamSave/X/", or "Music/StreamSave/X/" for audio.
        val subPath = if (preferences.organizeByPlatform) "StreamSave/${platform.title}" else "StreamSave"

        val relativePath = if (isAudio) {
            "${Environment.DIRECTORY_MUSIC}/$subPath/"
        } else {
            "${Environment.DIRECTORY_MOVIES}/$subPath/"
        }

        val collectionUri = if (isAudio) {
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            // While IS_PENDING is 1 the entry is hidden from other apps; finishPendingMedia clears
            // it.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        // Unlike a SAF failure, this exception is not caught and propagates out of createTarget.
        val uri = context.contentResolver.insert(collectionUri, values)
            ?: throw IllegalStateException("Cannot insert into MediaStore")

        return MediaOutputTarget(
            uriString = uri.toString(),
            displayLocation = "$relativePath$filename",
            openStream = { append ->
                context.contentResolver.openOutputStream(uri, if (append) "wa" else "w")
                    ?: throw IllegalStateException("Cannot open MediaStore output")
            },
            onComplete = {
                finishPendingMedia(uri)
            }
        )
    }

    private fun finishPendingMedia(uri: Uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, 0)
            }
            // Clears the pending flag so the finished file appears in the shared collection.
            context.contentResolver.update(uri, values, null, null)
        }
    }

    private fun createLegacyPublicTarget(
        filename: String,
        platform: PlatformType,
        extension: String
    ): MediaOutputTarget {
        val baseFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        val targetFolder = if (preferences.organizeByPlatform) {
            File(baseFolder, "StreamSave/${platform.title}")
        } else {
            File(baseFolder, "StreamSave")
        }

        // The mkdirs result is not checked; if the folder cannot be made, the failure shows up
        // when openStream constructs the FileOutputStream.
        if (!targetFolder.exists()) {
            targetFolder.mkdirs()
        }

        val targetFile = File(targetFolder, filename)
        // onComplete keeps its no-op default, since a plain file needs no finishing step.
        return MediaOutputTarget(
            uriString = targetFile.absolutePath,
            displayLocation = targetFile.path,
            openStream = { append ->
                FileOutputStream(targetFile, append)
            }
        )
    }

    fun deleteMedia(uriString: String) {
        runCatching {
            if (uriString.startsWith("content://")) {
                context.contentResolver.delete(Uri.parse(uriString), null, null)
            } else {
                File(uriString).delete()
            }
        }
    }

    /**
     * Built only from the stored preferences, so it does not show whether the custom folder is
     * still writable.
     */
    fun getStorageSummary(): String {
        val customName = preferences.customDisplayName
        val orgStatus = if (preferences.organizeByPlatform) " (مجلدات فرعية حسب المنصة)" else ""

        return if (!customName.isNullOrBlank()) {
            "مجلد مخصص: $customName$orgStatus"
        } else {
            "مجلد الفيديوهات العام (Movies/StreamSave)$orgStatus"
        }
    }
}
