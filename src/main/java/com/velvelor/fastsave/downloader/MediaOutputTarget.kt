package com.velvelor.fastsave.downloader

import java.io.OutputStream

/**
 * openStream(true) must keep bytes already written; openStream(false) starts over.
 */
data class MediaOutputTarget(
    val uriString: String,         // The canonical path, e.g. content://media/... or /storage/...
    val displayLocation: String,   // User-friendly folder/path
    val openStream: (append: Boolean) -> OutputStream,
    val onComplete: (Long) -> Unit = {}
)
