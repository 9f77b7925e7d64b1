/*
 * Builds the VideoFormatItem entries offered for download. Each QualityType preset holds an id
 * suffix, English and Arabic labels and a default quality. create fills in the extension and flags
 * for one preset and URL, and buildStandard calls it twice.
 */
package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoFormatItem

object VideoFormatFactory {

    enum class QualityType(val idSuffix: String, val labelEn: String, val labelAr: String, val quality: String) {
        HD_NO_WATERMARK("hd_nowm", "HD (No Watermark)", "HD (بدون علامة مائية)", "1080p"),
        HD("hd", "HD Quality", "جودة عالية (HD)", "1080p"),
        SD("sd", "SD Quality", "جودة متوسطة (SD)", "480p"),
        AUDIO("audio", "Extract Audio (MP3)", "استخراج الصوت (MP3)", "Audio"),
        STANDARD("standard", "Standard Video", "فيديو قياسي", "720p")
    }

    /**
     * دالة مساعدة لبناء كائن VideoFormatItem بناءً على المنصة ونوع الجودة
     * تقوم الدالة بتعيين النصوص بالعربية والإنجليزية وتعيين هوية الصيغة.
     */
    fun create(
        platform: PlatformType,
        type: QualityType,
        url: String,
        isNoWatermark: Boolean? = null,
        qualityOverride: String? = null
    ): VideoFormatItem {
        // The id is the lowercased platform constant name joined to the suffix, so a constant FOO
        // with HD gives foo_hd.
        val prefix = platform.name.lowercase()
        // A null isNoWatermark defaults to true only for HD and HD_NO_WATERMARK, and only AUDIO
        // gets mp3 and isAudioOnly.
        return VideoFormatItem(
            id = "${prefix}_${type.idSuffix}",
            label = type.labelEn,
            arabicLabel = type.labelAr,
            quality = qualityOverride ?: type.quality,
            downloadUrl = url,
            extension = if (type == QualityType.AUDIO) "mp3" else "mp4",
            isNoWatermark = isNoWatermark ?: (type == QualityType.HD_NO_WATERMARK || type == QualityType.HD),
            isAudioOnly = type == QualityType.AUDIO
        )
    }

    /**
     * بناء قائمة الجودة القياسية (HD وصوت)
     */
    fun buildStandard(platform: PlatformType, videoUrl: String): List<VideoFormatItem> {
        // Both items carry the same videoUrl.
        return listOf(
            create(platform, QualityType.HD, videoUrl),
            create(platform, QualityType.AUDIO, videoUrl)
        )
    }
}
