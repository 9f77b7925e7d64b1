/*
 * Builds download options for a Reddit video post from Reddit's public JSON form of the post. The
 * post link is cleaned and turned into its JSON address, fetched with HttpHelper, and the post
 * data is read from the first child of the first listing. The reddit_video fallback stream gives
 * the video link, and the audio option is made by rewriting the DASH part of that same link. Every
 * failure is returned as Result.failure instead of being thrown: fetch errors, JSON that doesn't
 * match the expected shape, and posts with no Reddit-hosted video.
 */
package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.data.model.VideoFormatItem
import org.json.JSONArray

/**
 * Extractor for Reddit video posts using public JSON endpoints.
 * Converts regular Reddit post links to url.json and parses Reddit Video JSON structures.
 */
class RedditExtractor : ExtractorStrategy {
    override val platform: PlatformType = PlatformType.REDDIT

    override fun canHandle(url: String): Boolean {
        val low = url.lowercase()
        // Plain substring match, so any URL that mentions either domain anywhere, even in its
        // query, is accepted.
        return low.contains("reddit.com") || low.contains("redd.it")
    }

    override suspend fun extract(url: String): Result<VideoDownloadInfo> {
        val cleanUrl = PlatformDetector.extractCleanUrl(url)
        
        // Reddit post JSON endpoint:
        // Add .json at the end or append .json? before the query string
        val jsonUrl = if (cleanUrl.contains("?")) {
            cleanUrl.replace("?", ".json?")
        } else {
            // Example: ".../comments/abc/title/" becomes ".../comments/abc/title.json". With a
            // query, every "?" gets ".json" in front of it, so "...?utm=1" becomes
            // "....json?utm=1".
            val trimUrl = cleanUrl.removeSuffix("/")
            "$trimUrl.json"
        }

        return try {
            val result = HttpHelper.getHtml(jsonUrl)
            if (result.isFailure) {
                // isFailure guarantees exceptionOrNull is non-null here; the early return skips
                // the JSON parsing below.
                return Result.failure(result.exceptionOrNull()!!)
            }
            val content = result.getOrThrow()
            val jsonArray = JSONArray(content)
            // The response is an array whose first element is the post listing. Any missing key or
            // index throws a JSONException, which the catch below turns into a failure.
            val postObj = jsonArray.getJSONObject(0)
                .getJSONObject("data")
                .getJSONArray("children")
                .getJSONObject(0)
                .getJSONObject("data")

            val title = postObj.optString("title", "Reddit Video")
            val authorName = postObj.optString("author", "Reddit User")
            
            // Try secure media or standard media object
            val secureMedia = postObj.optJSONObject("secure_media") ?: postObj.optJSONObject("media")
            
            var downloadUrl = ""
            var thumbnailUrl = postObj.optString("thumbnail", "")
            // Reddit can put non-URL placeholder values in thumbnail, so only values starting with
            // "http" are kept.
            if (!thumbnailUrl.startsWith("http")) {
                thumbnailUrl = ""
            }

            val redditVideo = secureMedia?.optJSONObject("reddit_video")
            if (redditVideo != null) {
                // getString throws when fallback_url is absent, which ends in the catch. Example:
                // ".../DASH_720.mp4?source=fallback" becomes ".../DASH_720.mp4". The audio option
                // then swaps DASH_720 for DASH_AUDIO_128. The video quality label comes from
                // optInt("height"), so a missing height shows as "0p".
                downloadUrl = redditVideo.getString("fallback_url")
                // Strip the fallback query parameter from the stream URL
                downloadUrl = downloadUrl.replace("?source=fallback", "")
            } else {
                // Returns an error message when the post has no reddit_video, for example image or
                // link posts.
                return Result.failure(Exception("لا يحتوي هذا المنشور على فيديو مباشر مدعوم"))
            }

            // Create format items
            val formats = listOf(
                VideoFormatItem(
                    id = "reddit_hd",
                    label = "HD Video",
                    arabicLabel = "فيديو عالي الجودة",
                    quality = "${redditVideo.optInt("height")}p",
                    downloadUrl = downloadUrl
                ),
                VideoFormatItem(
                    id = "reddit_audio",
                    label = "Audio (MP3)",
                    arabicLabel = "صوت فقط (MP3)",
                    quality = "Audio",
                    downloadUrl = downloadUrl.replace(Regex("DASH_\\d+"), "DASH_AUDIO_128"),
                    extension = "mp3",
                    isAudioOnly = true
                )
            )

            Result.success(
                VideoDownloadInfo(
                    title = title,
                    author = authorName,
                    thumbnailUrl = thumbnailUrl,
                    originalUrl = cleanUrl,
                    platform = platform,
                    formats = formats
                )
            )
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
