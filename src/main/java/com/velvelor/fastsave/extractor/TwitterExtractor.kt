/*
 * Turns a Twitter/X post URL into download info by first asking the vxtwitter JSON API and, if
 * that attempt fails in any way, scraping the post page itself. extract cleans the URL, derives
 * the API address from it and hands both to tryVxTwitter, falling back to scrapeTwitterFallback
 * with the cleaned post URL only. Both helpers wrap their work in runCatching, so network errors,
 * malformed JSON and a missing video all come back as a failed Result rather than a thrown
 * exception.
 */
package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import org.json.JSONObject

class TwitterExtractor : ExtractorStrategy {
    override val platform = PlatformType.TWITTER

    override fun canHandle(url: String): Boolean {
        // The URL is lowercased and matched by substring, so a listed domain anywhere in the
        // string counts as a match.
        return platform.domains.any { url.lowercase().contains(it) }
    }

    override suspend fun extract(url: String): Result<VideoDownloadInfo> {
        val cleanUrl = PlatformDetector.extractCleanUrl(url)
        // Point the post URL at the vxtwitter JSON API, without query parameters
        val apiUrl = cleanUrl
            .replace("https://x.com", "https://api.vxtwitter.com")
            .replace("https://www.x.com", "https://api.vxtwitter.com")
            .replace("https://twitter.com", "https://api.vxtwitter.com")
            .replace("https://www.twitter.com", "https://api.vxtwitter.com")
            .split("?")[0]

        val primaryAttempt = tryVxTwitter(apiUrl, cleanUrl)
        if (primaryAttempt.isSuccess) {
            return primaryAttempt
        }

        // Any primary failure, including a non-JSON reply or no video found, leads here.
        return scrapeTwitterFallback(cleanUrl)
    }

    private suspend fun tryVxTwitter(apiUrl: String, originalUrl: String): Result<VideoDownloadInfo> = runCatching {
        val responseJson = JSONObject(HttpHelper.getHtml(apiUrl).getOrThrow())
        
        // Both snake_case and camelCase spellings of the media array are accepted.
        val mediaExt = responseJson.optJSONArray("media_extended")
            ?: responseJson.optJSONArray("mediaExtended")
        
        // Only the first media entry is used; an empty or absent array falls through to the flat
        // media_url and video_url fields.
        val videoUrl = if (mediaExt != null && mediaExt.length() > 0) {
            mediaExt.getJSONObject(0).getString("url")
        } else {
            responseJson.optString("media_url").takeIf { it.isNotEmpty() }
                ?: responseJson.optString("video_url").takeIf { it.isNotEmpty() }
                ?: throw Exception("لم يتم العثور على فيديو")
        }

        val rawTitle = responseJson.optString("text")
        // optString yields an empty string for a missing key, so ifBlank covers both missing and
        // whitespace-only text.
        val title = rawTitle.ifBlank { "فيديو من تويتر / X" }
        
        val author = responseJson.optString("user_screen_name").takeIf { it.isNotEmpty() }
            ?: responseJson.optString("user_name").takeIf { it.isNotEmpty() }
            ?: "مستخدم X"
        // May be an empty string when the API omits a thumbnail.
        val thumbnail = responseJson.optString("thumbnail_url")

        VideoDownloadInfo(
            title = title,
            author = author,
            thumbnailUrl = thumbnail,
            originalUrl = originalUrl,
            platform = platform,
            formats = VideoFormatFactory.buildStandard(platform, videoUrl)
        )
    }

    private suspend fun scrapeTwitterFallback(originalUrl: String): Result<VideoDownloadInfo> = runCatching {
        val html = HttpHelper.getHtml(originalUrl).getOrThrow()
        
        // The og:video meta tag is preferred over a video src found directly in the markup.
        val videoUrl = MetaTagParser.extractTagContent(html, "og:video")
            ?: MetaTagParser.extractDirectVideoSrc(html)
            ?: throw IllegalStateException("No Twitter video source found")
            
        val title = MetaTagParser.extractTitle(html, "Twitter Video")
        val thumbnail = MetaTagParser.extractTagContent(html, "og:image").orEmpty()

        // The author is fixed because the scraped page is not parsed for a user name.
        VideoDownloadInfo(
            title = title,
            author = "Twitter User",
            thumbnailUrl = thumbnail,
            originalUrl = originalUrl,
            platform = platform,
            formats = listOf(
                VideoFormatFactory.create(platform, VideoFormatFactory.QualityType.STANDARD, videoUrl)
            )
        )
    }
}
