/*
 * Handles any URL. A link that looks like a media file is wrapped as a single download without any
 * network request, while any other link is fetched and searched for a video source in its meta
 * tags or markup. The platform reported comes from PlatformDetector rather than this class's own
 * OTHER value, and that detected platform's title also feeds the default title and author text.
 */
package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.data.model.VideoFormatItem

class UniversalExtractor : ExtractorStrategy {
    override val platform = PlatformType.OTHER

    /**
     * Returns true for every input.
     */
    override fun canHandle(url: String): Boolean = true

    override suspend fun extract(url: String): Result<VideoDownloadInfo> {
        val cleanUrl = PlatformDetector.extractCleanUrl(url)
        val detectedPlatform = PlatformDetector.detect(cleanUrl)

        return if (isDirectMediaUrl(cleanUrl)) {
            Result.success(buildDirectMediaInfo(cleanUrl, detectedPlatform))
        } else {
            scrapeUniversalWebPage(cleanUrl, detectedPlatform)
        }
    }

    /**
     * A query string only matches for .mp4: "v.mp4?t=1" counts as direct, but "v.webm?t=1" does
     * not.
     */
    private fun isDirectMediaUrl(url: String): Boolean {
        val lower = url.lowercase()
        return lower.endsWith(".mp4") || lower.endsWith(".webm") || lower.endsWith(".mkv") || 
               lower.endsWith(".mov") || lower.endsWith(".mp3") || lower.contains(".mp4?")
    }

    private fun buildDirectMediaInfo(url: String, detectedPlatform: PlatformType): VideoDownloadInfo {
        val fileName = url.substringBefore("?").substringAfterLast("/").ifBlank { "Media Video" }
        // No request is made, so there is no thumbnail and the only format downloads the input URL
        // as it is.
        return VideoDownloadInfo(
            title = fileName,
            author = detectedPlatform.title,
            thumbnailUrl = "",
            originalUrl = url,
            platform = detectedPlatform,
            formats = listOf(
                VideoFormatItem(
                    id = "direct_video",
                    label = "Direct Video Stream",
                    arabicLabel = "تحميل مباشر",
                    quality = "Original",
                    downloadUrl = url
                )
            )
        )
    }

    private suspend fun scrapeUniversalWebPage(url: String, platform: PlatformType): Result<VideoDownloadInfo> = runCatching {
        val html = HttpHelper.getHtml(url).getOrThrow()
        
        // Sources are tried in order: og:video, then twitter:player:stream, then a video src in
        // the markup; the first non-null wins.
        val videoSource = MetaTagParser.extractTagContent(html, "og:video")
            ?: MetaTagParser.extractTagContent(html, "twitter:player:stream")
            ?: MetaTagParser.extractDirectVideoSrc(html)
            ?: throw IllegalStateException("No supported video stream found on page")

        val title = MetaTagParser.extractTitle(html, "${platform.title} Video")
        val thumbnail = MetaTagParser.extractTagContent(html, "og:image").orEmpty()

        // Both formats share the same source URL; the audio entry differs only by its mp3
        // extension and isAudioOnly flag.
        VideoDownloadInfo(
            title = title,
            author = "${platform.title} Content",
            thumbnailUrl = thumbnail,
            originalUrl = url,
            platform = platform,
            formats = listOf(
                VideoFormatItem(
                    id = "univ_hd",
                    label = "Download HD",
                    arabicLabel = "تحميل بجودة عالية",
                    quality = "HD",
                    downloadUrl = videoSource
                ),
                VideoFormatItem(
                    id = "univ_audio",
                    label = "Extract Audio",
                    arabicLabel = "استخراج الصوت (MP3)",
                    quality = "Audio",
                    downloadUrl = videoSource,
                    extension = "mp3",
                    isAudioOnly = true
                )
            )
        )
    }
}
