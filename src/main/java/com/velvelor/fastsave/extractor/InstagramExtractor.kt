/*
 * Turns an Instagram post, reel or TV link into a VideoDownloadInfo by scraping the page HTML.
 * extract normalizes the URL and then calls tryExtract up to three times, changing the URL or user
 * agent each time, until one call succeeds. Each tryExtract fetches the HTML and runs a chain of
 * parsers, where the first non-null video URL wins. Author, title and thumbnail come from meta
 * tags and regexes on the same HTML. No state is kept between calls.
 */
package com.velvelor.fastsave.extractor

import android.util.Log
import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.data.model.VideoFormatItem

/**
 * Extractor for Instagram videos and reels.
 */
class InstagramExtractor : ExtractorStrategy {
    override val platform: PlatformType = PlatformType.INSTAGRAM

    /**
     * The match is a case-insensitive substring test, so a listed domain anywhere in the string
     * counts, even inside a query parameter.
     */
    override fun canHandle(url: String): Boolean {
        val lowerUrl = url.lowercase()
        return platform.domains.any { domain -> lowerUrl.contains(domain) }
    }

    override suspend fun extract(url: String): Result<VideoDownloadInfo> {
        var cleanUrl = PlatformDetector.extractCleanUrl(url)
        
        // Normalize: reels -> reel
        if (cleanUrl.contains("/reels/")) {
            cleanUrl = cleanUrl.replace("/reels/", "/reel/")
        } else if (cleanUrl.contains("/tv/")) {
            cleanUrl = cleanUrl.replace("/tv/", "/reel/")
        }
        
        // Remove query parameters
        if (cleanUrl.contains("?")) {
            cleanUrl = cleanUrl.substringBefore("?")
        }
        
        // The embed strategy appends "embed/captioned/" directly, so the URL must end in a slash.
        if (!cleanUrl.endsWith("/")) {
            cleanUrl += "/"
        }

        // Strategy 1: Standard URL with Mobile UA
        var result = tryExtract(cleanUrl, useMobileUa = true)
        
        // Strategy 2: Add 'embed/captioned/'
        if (result.isFailure) {
            val embedUrl = cleanUrl + "embed/captioned/"
            Log.d("InstagramExtractor", "Trying Embed Strategy: $embedUrl")
            result = tryExtract(embedUrl, useMobileUa = false)
        }
        
        // Strategy 3: Standard URL with Desktop UA (fallback)
        if (result.isFailure) {
            result = tryExtract(cleanUrl, useMobileUa = false)
        }

        return result
    }

    private suspend fun tryExtract(url: String, useMobileUa: Boolean): Result<VideoDownloadInfo> {
        val headers = mutableMapOf(
            "Referer" to "https://www.instagram.com/",
            "Sec-Fetch-Mode" to "navigate",
            "X-IG-App-ID" to "YOUR_IG_APP_ID",
            "X-ASBD-ID" to "129477",
            "X-Requested-With" to "XMLHttpRequest"
        )

        val htmlResult = HttpHelper.getHtml(url, headers, useMobileUa)
        // The fetch failure is passed on with its original exception.
        if (htmlResult.isFailure) return Result.failure(htmlResult.exceptionOrNull()!!)
        val html = htmlResult.getOrThrow()

        // Try all video extraction methods
        val videoUrl = MetaTagParser.extractTagContent(html, "og:video")
            ?: MetaTagParser.extractTagContent(html, "og:video:secure_url")
            ?: extractLdJson(html)
            ?: extractJsonVideoUrl(html)
            ?: extractFromEmbedData(html)
            ?: MetaTagParser.extractDirectVideoSrc(html)

        if (videoUrl == null) {
            // Check if it's a login wall
            if (html.contains("login") || html.contains("checkpoint")) {
                return Result.failure(Exception("انستجرام يطلب تسجيل الدخول. تأكد أن الحساب عام."))
            }
            return Result.failure(Exception("لم نتمكن من العثور على رابط الفيديو."))
        }

        val author = extractAuthor(html)
        val title = MetaTagParser.extractTitle(html, "فيديو انستجرام من $author")
        val thumbnail = MetaTagParser.extractTagContent(html, "og:image") ?: ""

        return Result.success(
            VideoDownloadInfo(
                title = title,
                author = author,
                thumbnailUrl = thumbnail,
                originalUrl = url,
                platform = platform,
                formats = buildInstagramFormats(videoUrl)
            )
        )
    }

    private fun extractAuthor(html: String): String {
        // For an og:title like "Video by @someuser on Instagram", the text after the first "@" up
        // to the next space gives "someuser".
        val title = MetaTagParser.extractTagContent(html, "og:title") ?: ""
        if (title.contains("@")) {
            return title.substringAfter("@").substringBefore(" ").trim()
        }
        
        // Without DOT_MATCHES_ALL, the lazy .*? gaps cannot cross line breaks. The last group
        // value is the single capture.
        val patterns = listOf(
            "\"username\":\"([^\"]+)\"",
            "\"owner\":\\{.*?\"username\":\"([^\"]+)\"",
            "\"author\":\\{.*?\"name\":\"([^\"]+)\""
        )
        
        for (p in patterns) {
            val match = Regex(p).find(html)
            if (match != null) return match.groupValues.last()
        }
        return "Instagram User"
    }

    private fun extractFromEmbedData(html: String): String? {
        // Embed data usually contains videoSource or video_url
        val patterns = listOf(
            "\"video_url\":\"([^\"]+)\"",
            "\"videoSource\":\"([^\"]+)\"",
            "\"shortcode_media\":\\{.*?\"video_url\":\"([^\"]+)\""
        )
        for (p in patterns) {
            val match = Regex(p).find(html)?.groupValues?.lastOrNull()
            if (match != null) return match.replace("\\u0026", "&").replace("\\/", "/")
        }
        return null
    }

    private fun extractLdJson(html: String): String? {
        try {
            // Only the first ld+json script is read. DOT_MATCHES_ALL lets its body span lines, and
            // the lazy match stops at the first closing tag. Any exception yields null, so the
            // parser chain continues.
            val scriptContent = Regex("""<script[^>]*type=["']application/ld\+json["'][^>]*>(.*?)</script>""", RegexOption.DOT_MATCHES_ALL)
                .find(html)?.groupValues?.get(1)
            if (scriptContent != null) {
                val url = Regex("""\"contentUrl\":\s*\"([^\"]+)\"""").find(scriptContent)?.groupValues?.get(1)
                return url?.replace("\\u0026", "&")?.replace("\\/", "/")
            }
        } catch (e: Exception) {}
        return null
    }

    private fun extractJsonVideoUrl(html: String): String? {
        val patterns = listOf(
            "\"video_url\":\"([^\"]+)\"",
            "\"video_versions\":\\[\\{.*?\"url\":\"([^\"]+)\"",
            "\"xdt_shortcode_media\":\\{.*?\"video_url\":\"([^\"]+)\""
        )
        for (p in patterns) {
            val match = Regex(p).find(html)?.groupValues?.lastOrNull()
            if (match != null) return match.replace("\\u0026", "&").replace("\\/", "/")
        }
        return null
    }

    private fun buildInstagramFormats(videoUrl: String): List<VideoFormatItem> {
        return VideoFormatFactory.buildStandard(platform, videoUrl)
    }
    
}
