package com.velvelor.fastsave.downloader

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.pow

object DownloadUtils {

    /**
     * Convert bytes into a readable string with a unit suffix.
     */
    fun formatBytes(bytes: Long): String {
        if (bytes <= 0) return ""
        val units = arrayOf("", "", "", "")
        val digitGroups = (Math.log10(bytes.toDouble()) / Math.log10(1024.0)).toInt()
            .coerceIn(0, units.size - 1)
        val formattedSize = bytes / 1024.0.pow(digitGroups.toDouble())
        return "${DecimalFormat("#,##0.#").format(formattedSize)} ${units[digitGroups]}"
    }

    /**
     * Convert bytes/sec speed into a readable string.
     */
    fun formatSpeed(bytesPerSec: Long): String {
        return "${formatBytes(bytesPerSec)}"
    }

    /**
     * Names that can't be used as filenames.
     */
    private val RESERVED_NAMES = setOf(
        "", "", "", "", "",
        "", "", "", "", "",
        "", "", "", "", "",
        "", "", "", "", "",
        "", ""
    )

    /**
     * Clean video title to be filesystem-safe
     */
    fun sanitizeFilename(raw: String, ext: String): String {
        // Replace disallowed characters
        var name = raw.replace(Regex(""), "_")
        
        // Replace further disallowed characters with spaces
        name = name.replace(Regex(""), " ")
        
        // Remove whitespace at start/end
        name = name.trim().trimEnd(*charArrayOf())
        
        // Check reserved names
        val upper = name.uppercase()
        if (upper in RESERVED_NAMES) {
            name += "_file"
        }
        
        // Limit byte size to avoid OS level constraints
        val bytes = name.toByteArray(Charsets.UTF_8)
        if (bytes.size > 150) {
            name = name.take(50).trimEnd(*charArrayOf())
        }
        
        // Fallback to timestamp prefix if empty
        if (name.isBlank()) {
            name = "video_${System.currentTimeMillis()}"
        }
        
        val cleanExt = ext.trim().trimStart(*charArrayOf()).replace(Regex(""), "").ifBlank { "" }
        return "$name.$cleanExt"
    }

    /**
     * Convert timestamp to human-readable date string.
     * e.g. 2024/05/28 14:30
     */
    fun formatDate(timestamp: Long): String {
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }
}
