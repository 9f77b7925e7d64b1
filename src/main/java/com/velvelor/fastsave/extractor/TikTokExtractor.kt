/*
 * Resolves a TikTok link by querying the tikwm.com JSON API and, when that fails, scraping the
 * TikTok page's meta tags. A successful API call yields a no-watermark video format plus an audio
 * format when a music URL is present. Scraping yields a single standard format with a fixed
 * author. A non-zero API code already runs the scrape inside tryTikWmApi, so if that scrape fails,
 * extract runs it a second time.
 */
package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.data.model.VideoFormatItem
import org.json.JSONObject
import java.net.URLEncoder

class TikTokExtractor : ExtractorStrategy {

    override val platform: PlatformType = PlatformType.TIKTOK

    override fun canHandle(url: String): Boolean {
        val lower = url.lowercase()
        // The accepted domains come from PlatformType and are matched as substrings of the
        // lowercased URL.
        return platform.domains.any { lower.contains(it) }
    }

    override suspend fun extract(url: String): Result<VideoDownloadInfo> {
        val cleanUrl = PlatformDetector.extractCleanUrl(url)
        
        // TikWM API first, page scraping as fallback
        val tikWmResult = tryTikWmApi(cleanUrl)
        if (tikWmResult.isSuccess) return tikWmResult
        
        return scrapeTikTokFallback(cleanUrl)
    }

    private suspend fun tryTikWmApi(cleanUrl: String): Result<VideoDownloadInfo> {
        // The link is URL-encoded so that its own ? and & characters stay inside the url
        // parameter.
        val apiUrl = "https://www.tikwm.com/api/?url=${URLEncoder.encode(cleanUrl, "UTF-8")}"
        return runCatching {
            // getOrNull drops the underlying HTTP error and replaces it with a fixed message.
            val responseJson = HttpHelper.getHtml(apiUrl).getOrNull() ?: throw Exception("فشل الاتصال بخادم تيك توك")
            val responseData = JSONObject(responseJson)
            // A missing code becomes -1 and is handled like any other non-zero code.
            val code = responseData.optInt("code", -1)
            if (code != 0) {
                // The scraped info is returned as this function's success. If the scrape fails,
                // getOrThrow makes this Result fail, and extract then scrapes again.
                return@runCatching scrapeTikTokFallback(cleanUrl).getOrThrow()
            }

            // getJSONObject and getString throw when a key is absent, which makes the API result
            // fail and triggers the fallback.
            val dataObj = responseData.getJSONObject("data")
            val title = dataObj.optString("title").ifBlank { "فيديو تيك توك" }
            // The default applies only when there is no author object. If the object exists
            // without a nickname, optString returns an empty string.
            val author = dataObj.optJSONObject("author")?.optString("nickname") ?: "مبدع تيك توك"
            val thumb = dataObj.optString("cover")
            val noWatermarkUrl = dataObj.getString("play")
            // optString yields an empty string when music is absent, so buildTikTokFormats skips
            // the audio entry.
            val audioUrl = dataObj.optString("music")

            VideoDownloadInfo(
                title = title,
                author = author,
                thumbnailUrl = thumb,
                originalUrl = cleanUrl,
                platform = platform,
                formats = buildTikTokFormats(noWatermarkUrl, audioUrl)
            )
        }
    }

    private fun buildTikTokFormats(videoUrl: String, musicUrl: String?): List<VideoFormatItem> {
        val list = mutableListOf<VideoFormatItem>()
        // The video format is always the first entry, and audio can only follow it.
        list.add(VideoFormatFactory.create(platform, VideoFormatFactory.QualityType.HD_NO_WATERMARK, videoUrl))
        if (!musicUrl.isNullOrBlank()) {
            list.add(VideoFormatFactory.create(platform, VideoFormatFactory.QualityType.AUDIO, musicUrl))
        }
        return list
    }

    private suspend fun scrapeTikTokFallback(url: String): Result<VideoDownloadInfo> = runCatching {
        val html = HttpHelper.getHtml(url).getOrThrow()
        // og:video is preferred over a direct video src. error throws IllegalStateException, which
        // runCatching captures.
        val directVideo = MetaTagParser.extractTagContent(html, "og:video") ?: MetaTagParser.extractDirectVideoSrc(html)
            ?: error("Could not extract TikTok video stream")

        VideoDownloadInfo(
            title = MetaTagParser.extractTitle(html, "TikTok Video"),
            author = "TikTok User",
            thumbnailUrl = MetaTagParser.extractTagContent(html, "og:image") ?: "",
            originalUrl = url,
            platform = platform,
            formats = listOf(
                VideoFormatFactory.create(platform, VideoFormatFactory.QualityType.STANDARD, directVideo)
            )
        )
    }
}
