/*
 * Fetches a Threads post page with a mobile user agent and pulls a video stream URL, author, title
 * and thumbnail out of its HTML. extract looks for the stream in order: og:video,
 * og:video:secure_url, JSON-style patterns in the page (extractJsonVideo), then a direct video
 * src. If none matches it throws, and runCatching turns that into a failed Result. The author is
 * resolved before the title because the title fallback embeds it and checks it against the
 * "Threads User" default.
 */
package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo

class ThreadsExtractor : ExtractorStrategy {

    override val platform: PlatformType = PlatformType.THREADS

    override fun canHandle(url: String): Boolean {
        val lower = url.lowercase()
        // This is a plain substring test on the lowercased URL, so a match anywhere in the string
        // counts, including the query.
        return lower.contains("threads.net") || lower.contains("threads.com")
    }

    override suspend fun extract(url: String): Result<VideoDownloadInfo> {
        // The same cleaned URL is fetched and also returned as originalUrl.
        val cleanUrl = PlatformDetector.extractCleanUrl(url)
        // Any failure inside, including a failed HTTP result rethrown by getOrThrow, is returned
        // as a failed Result rather than thrown to the caller.
        return runCatching {
            val html = HttpHelper.getHtml(cleanUrl, useMobileUa = true).getOrThrow()

            // 1. بحث ميتا عن الفيديو
            val videoUrl = MetaTagParser.extractTagContent(html, "og:video")
                ?: MetaTagParser.extractTagContent(html, "og:video:secure_url")
                ?: html.extractJsonVideo()
                ?: MetaTagParser.extractDirectVideoSrc(html)
                ?: throw Exception("لم يتم العثور على فيديو في ثريدز. تأكد من أن الحساب عام.")

            val author = extractAuthor(html)
            val title = extractThreadsTitle(html, author)
            // A missing og:image gives an empty thumbnail rather than null.
            val thumbnail = MetaTagParser.extractTagContent(html, "og:image") ?: ""

            // The post URL is stored as originalUrl. The extracted stream URL only reaches the app
            // through formats.
            VideoDownloadInfo(
                title = title,
                author = author,
                thumbnailUrl = thumbnail,
                originalUrl = cleanUrl,
                platform = platform,
                formats = VideoFormatFactory.buildStandard(platform, videoUrl)
            )
        }
    }

    private fun extractAuthor(html: String): String {
        // في ثريدز، غالباً ما يكون og:title هو "name (@username) on Threads"
        val title = MetaTagParser.extractTagContent(html, "og:title")
        if (title != null && title.contains("(@")) {
            // Example: og:title "Name (@user1) on Threads" becomes "user1) on Threads" after
            // substringAfter, then "user1", and is returned as "@user1".
            val name = title.substringAfter("(@").substringBefore(")")
            return MetaTagParser.decodeUnicode("@$name")
        }
        
        // These are fallbacks over the raw page. The first pattern in list order that matches
        // wins, and its first capture group is unicode-decoded.
        val patterns = listOf(
            "\"username\":\"([^\"]+)\"",
            "\"author\":\\{\"name\":\"([^\"]+)\""
        )
        for (pattern in patterns) {
            val match = Regex(pattern).find(html)
            if (match != null) return MetaTagParser.decodeUnicode(match.groupValues[1])
        }
        // extractThreadsTitle compares against this exact text, so the two must change together.
        return "Threads User"
    }

    private fun extractThreadsTitle(html: String, author: String): String {
        val description = MetaTagParser.extractTagContent(html, "og:description")
        val rawTitle = MetaTagParser.extractTagContent(html, "og:title")
        
        // og:description is preferred over og:title, and a blank value counts as missing.
        val finalTitle = if (!description.isNullOrBlank()) {
            description
        } else if (!rawTitle.isNullOrBlank()) {
            rawTitle
        } else {
            null
        }
        
        if (finalTitle != null) {
            val cleaned = MetaTagParser.cleanTitle(finalTitle)
            // A cleaned title that is blank or equals one of the generic placeholders is rejected,
            // so the author-based fallback is used instead.
            if (cleaned.isNotBlank() && cleaned != "فيديو" && cleaned != "Threads") {
                return cleaned
            }
        }
        return if (author != "Threads User") "فيديو ثريدز من $author" else "فيديو من Threads"
    }

    private fun String.extractJsonVideo(): String? {
        val patterns = listOf(
            "\"video_url\":\\s*\"([^\"]+)\"",
            "\"contentUrl\":\\s*\"([^\"]+)\"",
            "\"video_versions\":\\[\\{.*?\"url\":\"([^\"]+)\"",
            "\"video_dash_manifest\":\\s*\"([^\"]+)\"",
            "<video[^>]*src=[\"']([^\"']+)[\"']"
        )
        for (pattern in patterns) {
            // Patterns are tried in list order and are case-insensitive. Without DOT_MATCHES_ALL,
            // the lazy .* in the video_versions pattern cannot span a newline. groupValues holds
            // the whole match plus one group, so lastOrNull picks the captured URL.
            val match = Regex(pattern, RegexOption.IGNORE_CASE).find(this)
            val urlRaw = match?.groupValues?.lastOrNull()
            if (urlRaw != null) return urlRaw.cleanUrl()
        }
        return null
    }

    private fun String.cleanUrl(): String {
        return this.replace("\\u0026", "&")
            .replace("\\/", "/")
            .replace("&amp;", "&")
    }
}
