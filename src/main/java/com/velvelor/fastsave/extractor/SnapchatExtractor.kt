/*
 * Finds a video link on a public Snapchat page and offers it as a video option and an audio
 * option. extract fetches the page with the mobile user agent first and, only if that attempt
 * fails, runs the same steps with the default one. Each attempt looks in a fixed order: embedded
 * JSON media fields and then the longest .mp4 link, then the og:video tag, then
 * twitter:player:stream, then a direct video source. The first hit wins. Both options use the same
 * link, so the audio option is marked only by its mp3 extension and the isAudioOnly flag.
 */
package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.data.model.VideoFormatItem

class SnapchatExtractor : ExtractorStrategy {
    override val platform: PlatformType = PlatformType.SNAPCHAT

    override fun canHandle(url: String): Boolean {
        val lowerUrl = url.lowercase()
        // Matches if any domain listed on PlatformType.SNAPCHAT appears anywhere in the lowercased
        // URL.
        return platform.domains.any { domain -> lowerUrl.contains(domain) }
    }

    override suspend fun extract(url: String): Result<VideoDownloadInfo> {
        val cleanUrl = PlatformDetector.extractCleanUrl(url)
        val mobileResult = trySnapExtract(cleanUrl, useMobile = true)
        if (mobileResult.isFailure) {
            // The desktop result is returned as it is, so when both attempts fail the mobile error
            // is dropped and the caller sees the second error.
            return trySnapExtract(cleanUrl, useMobile = false)
        }
        return mobileResult
    }

    private suspend fun trySnapExtract(url: String, useMobile: Boolean): Result<VideoDownloadInfo> {
        val fetchResult = HttpHelper.getHtml(url, useMobileUa = useMobile)
        if (fetchResult.isFailure) return Result.failure(fetchResult.exceptionOrNull()!!)
        val html = fetchResult.getOrThrow()

        // Each fallback runs only when the previous lookup returned null.
        var videoUrl = extractSnapchatMediaUrl(html)
        if (videoUrl == null) {
            videoUrl = MetaTagParser.extractTagContent(html, "og:video")
            if (videoUrl == null) {
                videoUrl = MetaTagParser.extractTagContent(html, "twitter:player:stream")
                if (videoUrl == null) {
                    videoUrl = MetaTagParser.extractDirectVideoSrc(html)
                    if (videoUrl == null) {
                        // Reached only when all four lookups find nothing.
                        return Result.failure(Exception("لم نتمكن من العثور على فيديو سناب شات. تأكد من أن الرابط عام."))
                    }
                }
            }
        }

        val title = MetaTagParser.extractTitle(html, "فيديو سناب شات")
        val thumbnail = MetaTagParser.extractTagContent(html, "og:image") ?: ""
        // The page is not read for the author, so every result gets this fixed name.
        val author = "Snapchat Creator"

        // "1080p" is a fixed label and is not measured from the media.
        val formats = listOf(
            VideoFormatItem(
                id = "snap_hd",
                label = "HD Video",
                arabicLabel = "فيديو عالي الجودة",
                quality = "1080p",
                downloadUrl = videoUrl
            ),
            VideoFormatItem(
                id = "snap_audio",
                label = "Extract Audio",
                arabicLabel = "استخراج الصوت (MP3)",
                quality = "Audio",
                downloadUrl = videoUrl,
                extension = "mp3",
                isAudioOnly = true
            )
        )

        return Result.success(
            VideoDownloadInfo(
                title = title,
                author = author,
                thumbnailUrl = thumbnail,
                originalUrl = url,
                platform = platform,
                formats = formats
            )
        )
    }

    /**
     * Looks for a direct media URL in embedded JSON fields, falling back to the longest .mp4 link in the page.
     */
    private fun extractSnapchatMediaUrl(html: String): String? {
        // Pattern 1: known JSON media fields
        val patterns = listOf(
            "\"streamingMediaUrl\":\\s*\"([^\"]+)\"",
            "\"mediaUrl\":\\s*\"([^\"]+)\"",
            "\"contentUrl\":\\s*\"([^\"]+\\.mp4[^\"]*)\"",
            "\"bitrate_urls\":\\[\\{.*?\"url\":\"([^\"]+)\""
        )
        // Patterns are tried in list order, ignoring case, and the first one that matches anywhere
        // in the page is used even if a later one would fit better. The bitrate_urls pattern is
        // lazy, so it takes the first "url" after that key.
        for (pattern in patterns) {
            val match = Regex(pattern, RegexOption.IGNORE_CASE).find(html)
            if (match != null) {
                // The last group value is the captured URL rather than the whole matched text.
                val raw = match.groupValues.lastOrNull() ?: continue
                return cleanUrl(raw)
            }
        }

        // Pattern 2: fallback pick longest mp4 URL in page source
        val urlPattern = Regex("https?://[^\"'\\s<>]+?\\.mp4[^\"'\\s<>]*", RegexOption.IGNORE_CASE)
        val matches = urlPattern.findAll(html).map { it.value }.toList()
        return matches.maxByOrNull { it.length }?.let { cleanUrl(it) }
    }

    private fun cleanUrl(url: String): String {
        return url.replace("\\u002F", "/")
            .replace("\\u0026", "&")
            .replace("\\u003D", "=")
            .replace("&amp;", "&")
            .replace("\\/", "/")
    }
}
