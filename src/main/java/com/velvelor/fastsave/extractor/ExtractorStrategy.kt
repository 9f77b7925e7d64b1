package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo

/**
 * Strategy interface for platform-specific video extraction.
 * Each platform has its own implementation.
 */
interface ExtractorStrategy {

    /**
     * The platform this extractor handles.
     */
    val platform: PlatformType

    /**
     * Checks if this extractor can handle the given URL.
     * @param url The URL to check.
     * @return true if this extractor can parse the URL.
     */
    fun canHandle(url: String): Boolean

    /**
     * Extracts video information from the given URL.
     * @param url The media URL to extract.
     * @return A [Result] containing [VideoDownloadInfo] on success or an exception on failure.
     */
    suspend fun extract(url: String): Result<VideoDownloadInfo>
}
