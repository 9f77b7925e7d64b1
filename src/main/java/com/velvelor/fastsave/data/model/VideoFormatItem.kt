package com.velvelor.fastsave.data.model

/**
 * Represents a single download format (quality level).
 */
data class VideoFormatItem(
    val id: String,               // a unique ID for this format
    val label: String,            // User-friendly label (English)
    val arabicLabel: String,      // Arabic label
    val quality: String,          // Quality level
    val downloadUrl: String,      // direct download URL
    val extension: String = "mp4", // file extension; MediaStore rejects the bare "video/" type
    val isNoWatermark: Boolean = true,
    val isAudioOnly: Boolean = false,
    val approximateSize: String? = null
)
