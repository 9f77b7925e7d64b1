package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo

/**
 * Order matters: the first extractor whose canHandle accepts the URL is used, so overlapping URL
 * patterns are resolved by list position.
 */
class VideoExtractorManager(
    private val extractors: List<ExtractorStrategy> = listOf(
        TikTokExtractor(),
        InstagramExtractor(),
        FacebookExtractor(),
        TwitterExtractor(),
        SnapchatExtractor(),
        ThreadsExtractor(),
        PinterestExtractor(),
        RedditExtractor()
    ),
    private val fallbackExtractor: ExtractorStrategy = UniversalExtractor()
) {
    /**
     * اسم بديل لتشغيل التحليل
     */
    suspend fun extract(url: String): Result<VideoDownloadInfo> = extractVideoInfo(url)

    suspend fun extractVideoInfo(url: String): Result<VideoDownloadInfo> {
        // 1. تنظيف الرابط وفحص صحته
        val cleanUrl = PlatformDetector.extractCleanUrl(url)
        // Validation runs on the cleaned URL, so input that only becomes valid after cleaning is
        // accepted.
        if (!PlatformDetector.isValidUrl(cleanUrl)) {
            return Result.failure(IllegalArgumentException("الرابط المدخل غير صالح أو غير مكتمل"))
        }

        // 2. البحث عن خوارزمية استخلاص مخصصة للمنصة
        val specializedExtractor = extractors.firstOrNull { it.canHandle(cleanUrl) }

        // 3. محاولة استخلاص البيانات من الاستراتيجية المتخصصة
        if (specializedExtractor != null) {
            val result = specializedExtractor.extract(cleanUrl)
            // A failed specialized result is discarded; callers only ever see the fallback's
            // error.
            if (result.isSuccess) {
                return result
            }
        }

        // 4. في حال عدم وجود استراتيجية مخصصة أو فشل المتخصصة، استدعاء المستخلص العالمي العام
        return fallbackExtractor.extract(cleanUrl)
    }

    /**
     * Detects on the raw url, not the cleaned form used by extraction.
     */
    fun getPlatform(url: String): PlatformType = PlatformDetector.detect(url)
}
