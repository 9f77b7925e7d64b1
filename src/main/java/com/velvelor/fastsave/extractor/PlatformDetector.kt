package com.velvelor.fastsave.extractor

import com.velvelor.fastsave.data.model.PlatformType
import java.net.URI
import java.util.regex.Pattern

object PlatformDetector {
    /**
     * Sanitizes shared text into a clean URL by isolating the first HTTP(s) sequence,
     * prepending https:// when no scheme is present.
     */
    fun extractCleanUrl(rawText: String): String {
        val trimmed = rawText.trim()
        val urlPattern = Pattern.compile("https?://[^\\s]+")
        val matcher = urlPattern.matcher(trimmed)
        return if (matcher.find()) {
            matcher.group()
        } else {
            // Prepend a scheme if it is missing
            if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                trimmed
            } else {
                "https://$trimmed"
            }
        }
    }

    /**
     * Checks the platforms' domains in a fixed order and returns the first match.
     */
    fun detect(url: String): PlatformType {
        val lowerUrl = extractCleanUrl(url).lowercase()
        // Domains are substring-matched, so a URL that contains domains of several platforms goes
        // to the earliest one listed.
        return when {
            PlatformType.TIKTOK.domains.any { lowerUrl.contains(it) } -> PlatformType.TIKTOK
            PlatformType.INSTAGRAM.domains.any { lowerUrl.contains(it) } -> PlatformType.INSTAGRAM
            PlatformType.FACEBOOK.domains.any { lowerUrl.contains(it) } -> PlatformType.FACEBOOK
            PlatformType.TWITTER.domains.any { lowerUrl.contains(it) } -> PlatformType.TWITTER
            PlatformType.SNAPCHAT.domains.any { lowerUrl.contains(it) } -> PlatformType.SNAPCHAT
            PlatformType.PINTEREST.domains.any { lowerUrl.contains(it) } -> PlatformType.PINTEREST
            PlatformType.REDDIT.domains.any { lowerUrl.contains(it) } -> PlatformType.REDDIT
            PlatformType.THREADS.domains.any { lowerUrl.contains(it) } -> PlatformType.THREADS
            else -> PlatformType.OTHER
        }
    }

    /**
     * Performs a lightweight validation to ensure the string uses the http or https scheme.
     */
    fun isValidUrl(url: String): Boolean {
        return try {
            val parsed = URI(url)
            // Strings without a scheme parse with a null scheme and return false. The comparison
            // is case-sensitive, so the scheme must be lower case.
            parsed.scheme != null && (parsed.scheme == "http" || parsed.scheme == "https")
        } catch (e: Throwable) {
            false
        }
    }
}
