/*
 * Enumerates the source platforms that links are grouped under. Each one carries an English title,
 * an Arabic-script label, a Compose brand colour and the host text that identifies its links.
 * OTHER, titled Universal, comes last and lists no host text.
 */
package com.velvelor.fastsave.data.model

import androidx.compose.ui.graphics.Color

/**
 * Each colour literal is laid out as 0xAARRGGBB, and every one here begins with FF, so all brand
 * colours are fully opaque.
 */
enum class PlatformType(
    val title: String,
    val arabicName: String,
    val brandColor: Color,
    val domains: List<String>
) {
    /**
     * vm.tiktok.com and vt.tiktok.com both contain tiktok.com as text, just as the two Snapchat
     * subdomains below contain snapchat.com.
     */
    TIKTOK(
        title = "TikTok",
        arabicName = "تيك توك",
        brandColor = Color(0xFF00F2FE),
        domains = listOf("tiktok.com", "douyin.com", "vm.tiktok.com", "vt.tiktok.com")
    ),
    INSTAGRAM(
        title = "Instagram",
        arabicName = "انستجرام",
        brandColor = Color(0xFFE1306C),
        domains = listOf("instagram.com", "instagr.am")
    ),
    FACEBOOK(
        title = "Facebook",
        arabicName = "فيسبوك",
        brandColor = Color(0xFF1877F2),
        domains = listOf("facebook.com", "fb.watch", "fb.com")
    ),
    TWITTER(
        title = "Twitter / X",
        arabicName = "تويتر / إكس",
        brandColor = Color(0xFF1DA1F2),
        // "t.co" alone is inside snapchat.com, pinterest.com and reddit.com, so the short-link host
        // is matched with its slashes.
        domains = listOf("twitter.com", "x.com", "//t.co/")
    ),
    SNAPCHAT(
        title = "Snapchat",
        arabicName = "سناب شات",
        brandColor = Color(0xFFFFFC00),
        domains = listOf("snapchat.com", "story.snapchat.com", "t.snapchat.com")
    ),
    PINTEREST(
        title = "Pinterest",
        arabicName = "بينترست",
        brandColor = Color(0xFFE60023),
        domains = listOf("pinterest.com", "pin.it")
    ),
    REDDIT(
        title = "Reddit",
        arabicName = "ريديت",
        brandColor = Color(0xFFFF4500),
        domains = listOf("reddit.com", "redd.it")
    ),
    THREADS(
        title = "Threads",
        arabicName = "ثريدز",
        brandColor = Color(0xFF101010),
        domains = listOf("threads.net", "threads.com")
    ),
    /**
     * With an empty domains list, OTHER has no host text of its own that a link could contain.
     */
    OTHER(
        title = "Universal",
        arabicName = "رابط عام",
        brandColor = Color(0xFF8A2BE2),
        domains = emptyList()
    )
}
