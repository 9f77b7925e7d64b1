/*
 * Gets one downloadable video link from a Pinterest page. extract turns the shared text into a URL
 * and fetches its HTML. It tries the og:video tag, then og:video:secure_url, then an embedded JSON
 * "url" ending in .mp4. The page title and og:image thumbnail go with the link as a single format
 * item. A fetch failure or missing link comes back as a failed Result rather than escaping the
 * call.
 */
package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.data.model.VideoFormatItem

class PinterestExtractor : ExtractorStrategy {
    override val platform: PlatformType = PlatformType.PINTEREST

    override fun canHandle(url: String): Boolean {
        // Checks the whole lowercased text, not just the host, so any string containing either
        // fragment is accepted.
        return url.lowercase().contains("pinterest.com") || url.lowercase().contains("pin.it")
    }

    override suspend fun extract(url: String): Result<VideoDownloadInfo> {
        val cleanUrl = PlatformDetector.extractCleanUrl(url)
        return runCatching {
            val html = HttpHelper.getHtml(cleanUrl).getOrThrow()

            var videoUrl = MetaTagParser.extractTagContent(html, "og:video")
                ?: MetaTagParser.extractTagContent(html, "og:video:secure_url")

            if (videoUrl == null) {
                // Try searching for standard pinterest JSON payload
                videoUrl = extractPinterestJson(html)
            }

            if (videoUrl == null) throw Exception("لم يتم العثور على رابط فيديو في بينترست")

            val title = MetaTagParser.extractTitle(html, "فيديو من Pinterest")
            // A missing og:image gives an empty thumbnail, not null.
            val thumbnail = MetaTagParser.extractTagContent(html, "og:image") ?: ""

            VideoDownloadInfo(
                title = title,
                author = "Pinterest User",
                thumbnailUrl = thumbnail,
                originalUrl = cleanUrl,
                platform = platform,
                formats = listOf(
                    VideoFormatItem(
                        id = "pin_video",
                        label = "Download Video",
                        arabicLabel = "تحميل الفيديو",
                        quality = "Original",
                        downloadUrl = videoUrl
                    )
                )
            )
        }
    }

    private fun extractPinterestJson(html: String): String? {
        // Looks for an .mp4 "url" value inside embedded JSON
        val regex = Regex("\"url\":\\s*\"([^\"]+\\.mp4)\"")
        val match = regex.find(html)
        return match?.groupValues?.get(1)?.replace("\\u0026", "&")
    }
}
