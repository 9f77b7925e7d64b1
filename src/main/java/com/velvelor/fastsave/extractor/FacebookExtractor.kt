/*
 * Turns a Facebook link into downloadable formats by scraping the page HTML. extract normalizes
 * the URL, fetches the page once through HttpHelper, then runs ordered regex fallbacks for the HD
 * and SD stream URLs, the author and the title. Every matched URL passes through
 * cleanFacebookVideoUrl to undo JSON and HTML escaping. The author is read before the title
 * because the title fallback reuses it, and buildFbFormats receives both streams plus the chosen
 * best one.
 */
package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.data.model.VideoFormatItem

/**
 * Extracts video download information from Facebook URLs.
 * Links are rewritten to the mobile site before the page HTML is scraped
 * for video URLs.
 */
class FacebookExtractor : ExtractorStrategy {

    override val platform: PlatformType = PlatformType.FACEBOOK

    /**
     * Matches by substring on the lowercased URL, so a URL containing one of the platform's
     * domains anywhere, even in its query string, is accepted.
     */
    override fun canHandle(url: String): Boolean {
        val lower = url.lowercase()
        return platform.domains.any { lower.contains(it) }
    }

    override suspend fun extract(url: String): Result<VideoDownloadInfo> {
        val cleanTarget = PlatformDetector.extractCleanUrl(url)
        val mobileUrl = when {
            cleanTarget.contains("facebook.com/share/v/") -> {
                val id = cleanTarget.substringAfter("/share/v/").substringBefore("/").substringBefore("?")
                "https://m.facebook.com/watch/?v=$id"
            }
            cleanTarget.contains("www.facebook.com") -> cleanTarget.replace("www.facebook.com", "m.facebook.com")
            else -> cleanTarget
        }

        val htmlResult = HttpHelper.getHtml(mobileUrl, useMobileUa = false)
        // The fetch error is passed through unchanged, so the caller sees the HTTP failure itself
        // rather than the "no video" message below.
        if (htmlResult.isFailure) return Result.failure(htmlResult.exceptionOrNull()!!)
        val html = htmlResult.getOrThrow()

        // Facebook primarily uses 'playable_url_quality_hd' and 'playable_url'
        val videoHDUrl = extractMatch(html, "\"playable_url_quality_hd\":\"([^\"]+)\"")
            ?: extractMatch(html, "\"hd_src\":\"([^\"]+)\"")
            ?: extractMatch(html, "hd_src_no_ratelimit:\\s*\"([^\"]+)\"")
            ?: extractMatch(html, "\"browser_native_hd_url\":\"([^\"]+)\"")

        // The last two fallbacks read meta tags and a direct video src, and they run only when
        // none of the JSON keys match.
        val videoSDUrl = extractMatch(html, "\"playable_url\":\"([^\"]+)\"")
            ?: extractMatch(html, "\"sd_src\":\"([^\"]+)\"")
            ?: extractMatch(html, "\"browser_native_sd_url\":\"([^\"]+)\"")
            ?: MetaTagParser.extractTagContent(html, "og:video")?.let { cleanFacebookVideoUrl(it) }
            ?: MetaTagParser.extractDirectVideoSrc(html)?.let { cleanFacebookVideoUrl(it) }

        // HD is preferred whenever it is found, and the call fails only when both chains return
        // null.
        val bestVideoUrl = videoHDUrl ?: videoSDUrl
            ?: return Result.failure(Exception("لم يتم العثور على فيديو. تأكد أن المنشور عام."))

        val author = extractAuthor(html)
        val fbTitle = extractFacebookTitle(html, author)
        val thumb = MetaTagParser.extractTagContent(html, "og:image") ?: ""

        return Result.success(VideoDownloadInfo(
            title = fbTitle,
            author = author,
            thumbnailUrl = thumb,
            originalUrl = mobileUrl,
            platform = platform,
            formats = buildFbFormats(videoHDUrl, videoSDUrl, bestVideoUrl)
        ))
    }

    /**
     * Tries the post message text first, then og:title or og:description, and finally builds a
     * label from the author. A cleaned og value equal to either generic label checked below is
     * discarded.
     */
    private fun extractFacebookTitle(html: String, author: String): String {
        // Facebook titles are often in a JSON blob under "message":{"text":"..."}
        val messageMatch = Regex("\"message\":\\{\"text\":\"([^\"]+)\"").find(html)
        if (messageMatch != null) {
            val clean = MetaTagParser.cleanTitle(messageMatch.groupValues[1])
            if (clean.isNotBlank()) return clean
        }

        val og = MetaTagParser.extractTagContent(html, "og:title")
            ?: MetaTagParser.extractTagContent(html, "og:description")
        if (og != null && og.isNotBlank()) {
            val clean = MetaTagParser.cleanTitle(og)
            if (clean.isNotBlank() && clean != "فيديو" && clean != "Facebook") return clean
        }

        // Compares against the same placeholder that extractAuthor returns, so an unknown author
        // gives the plain label.
        return if (author != "Facebook User") "فيديو فيسبوك من $author" else "فيديو فيسبوك"
    }

    /**
     * Returns the first JSON owner name found, otherwise the part of og:title before " - ",
     * otherwise the placeholder.
     */
    private fun extractAuthor(html: String): String {
        listOf(
            "\"owner\":\\{\"__typename\":\"User\",\"name\":\"([^\"]+)\"",
            "\"video_owner\":\\{\"name\":\"([^\"]+)\"",
            "\"author\":\\{\"name\":\"([^\"]+)\""
        ).forEach { pattern ->
            val match = Regex(pattern).find(html)
            if (match != null) return MetaTagParser.decodeUnicode(match.groupValues[1])
        }
        val og = MetaTagParser.extractTagContent(html, "og:title")
        if (og != null && og.contains(" - ")) {
            return MetaTagParser.decodeUnicode(og.substringBefore(" - ").trim())
        }
        return "Facebook User"
    }

    private fun extractMatch(src: String, pattern: String): String? {
        val match = Regex(pattern).find(src)
        return match?.let { cleanFacebookVideoUrl(it.groupValues[1]) }
    }

    /**
     * The slash and ampersand replacements run on the text after the entity and unicode decoding
     * step.
     */
    private fun cleanFacebookVideoUrl(raw: String): String {
        return MetaTagParser.decodeHtmlEntitiesAndUnicode(raw)
            .replace("\\/", "/")
            .replace("\\u0026", "&")
            .replace("&amp;", "&")
            .trim()
    }

    /**
     * The HD entry is added only when HD was found. When SD is missing, fallback is the HD URL, so
     * the SD entry reuses it. The AUDIO entry always points at the same URL as SD, giving two or
     * three items in total.
     */
    private fun buildFbFormats(hd: String?, sd: String?, fallback: String): List<VideoFormatItem> {
        val list = mutableListOf<VideoFormatItem>()

        hd?.let {
            list.add(VideoFormatFactory.create(platform, VideoFormatFactory.QualityType.HD, it))
        }

        val sdUrl = sd ?: fallback
        list.add(VideoFormatFactory.create(platform, VideoFormatFactory.QualityType.SD, sdUrl))
        list.add(VideoFormatFactory.create(platform, VideoFormatFactory.QualityType.AUDIO, sdUrl))

        return list
    }
}
