package com.velvelor.fastsave.extractor

/**
 * Helper object to parse video source URLs and metadata directly from web page HTML content.
 */
object MetaTagParser {

    /**
     * Extracts the [content] attribute of a given [property] [meta] tag.
     * Supports single or double quotes and both attribute orders using non-greedy regex matching.
     */
    fun extractTagContent(html: String, property: String): String? {
        // The captured value stops at the first quote of either kind. This pattern needs
        // whitespace after the property value, so a tag that ends right after it, or one with
        // content first, falls through to the reversed pattern.
        val regex = Regex(
            "<meta\\s+[^>]*?(?:property|name)=[\"']$property[\"']\\s+[^>]*?content=[\"']([^\"']+)[\"']",
            setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        )
        val match = regex.find(html)
        if (match != null) {
            return match.groupValues[1]
        }
        
        // Try matching opposite attribute order where content="..." comes before property="..."
        val regexReversed = Regex(
            "<meta\\s+[^>]*?content=[\"']([^\"']+)[\"']\\s+[^>]*?(?:property|name)=[\"']$property[\"']",
            setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
        )
        return regexReversed.find(html)?.groupValues?.get(1)
    }

    /**
     * Extracts the title metadata. Prefers og:title. If that is missing or generic, reverts to og:description,
     * and if og:title is missing altogether, to the <title> tag. Returns [fallback] when nothing is found.
     */
    fun extractTitle(html: String, fallback: String): String {
        var title = extractTagContent(html, "og:title")
        val description = extractTagContent(html, "og:description")

        // A description replaces a blank or generic og:title only if the description itself is
        // non-generic. The <title> tag is read only when og:title is blank or absent, so a generic
        // og:title with a generic description is kept and cleaned.
        if (title.isNullOrBlank() || isGeneric(title)) {
            if (!description.isNullOrBlank() && !isGeneric(description)) {
                title = description
            } else if (title.isNullOrBlank()) {
                title = Regex("<title>(.*?)</title>", RegexOption.IGNORE_CASE).find(html)?.groupValues?.get(1)
            }
        }
        // cleanTitle never returns blank, so fallback is used only when every source is null.
        return title?.let { cleanTitle(it) } ?: fallback
    }

    // Generic labels used by social networks
    private fun isGeneric(text: String): Boolean {
        // This is a substring test, so any title merely mentioning one of these words, such as
        // "Best Post ever", counts as generic.
        return listOf("Instagram", "Threads", "Facebook", "Snapchat", "فيديو", "Post", "Reel")
            .any { text.contains(it, ignoreCase = true) }
    }

    /**
     * Extracts .mp4 [src] attributes inside <video> or <source> tags.
     */
    fun extractDirectVideoSrc(html: String): String? {
        // Try video tag src
        val videoRegex = Regex(
            "<video[^>]*\\ssrc=[\"']([^\"']+\\.mp4[^\"']*)[\"']",
            RegexOption.IGNORE_CASE
        )
        val videoMatch = videoRegex.find(html)
        if (videoMatch != null) {
            return videoMatch.groupValues[1]
        }

        // Try source tag src
        val sourceRegex = Regex(
            "<source[^>]*\\ssrc=[\"']([^\"']+\\.mp4[^\"']*)[\"']",
            RegexOption.IGNORE_CASE
        )
        return sourceRegex.find(html)?.groupValues?.get(1)
    }

    fun cleanTitle(raw: String): String {
        var cleaned = decodeUnicode(raw)
            .replace("\r", " ")
            .replace("\n", " ")
            
        // Informative parsing: e.g. `A user on Threads: "caption"`
        if (cleaned.contains("on Threads:", ignoreCase = true)) {
            cleaned = cleaned.substringAfter("on Threads:", cleaned).trim()
                .trim { it == '"' || it == '\'' || it == ' ' }
        }
        if (cleaned.contains("on Instagram:", ignoreCase = true)) {
            cleaned = cleaned.substringAfter("on Instagram:", cleaned).trim()
                .trim { it == '"' || it == '\'' || it == ' ' }
        }

        // Filter generic patterns
        val genericPrefixes = listOf(
            "Instagram post by",
            "Instagram video by",
            "See Instagram photos and videos from",
            "فيديو من",
            "منشور بواسطة",
            "Log in to Facebook",
            "Log into Facebook",
            "Facebook",
            "Threads"
        )
        // Prefixes are tested in turn against the already reduced text. ":" wins over "•", and the
        // split is at the last one: "Instagram video by x: hi" becomes "hi".
        for (prefix in genericPrefixes) {
            if (cleaned.contains(prefix, ignoreCase = true)) {
                // Keep only the text after the last separator
                if (cleaned.contains(":")) {
                    cleaned = cleaned.substringAfterLast(":", cleaned).trim()
                } else if (cleaned.contains("•")) {
                    cleaned = cleaned.substringAfterLast("•", cleaned).trim()
                } else {
                    // just remove the generic text
                    cleaned = cleaned.replace(prefix, "", ignoreCase = true).trim()
                }
            }
        }

        // Remove HTML tags and collapse whitespace
        cleaned = cleaned.replace(Regex("<[^>]*>"), "")
        cleaned = cleaned.replace(Regex("\\s+"), " ")

        // Clean any leftover placeholder quotes/titles
        return decodeUnicode(cleaned).trim { it == '"' || it == '\'' || it == ' ' || it == '«' || it == '»' }.trim()
            .ifBlank { "فيديو" }
    }

    fun decodeUnicode(source: String): String {
        return decodeHtmlEntitiesAndUnicode(source)
    }

    /**
     * Steps run in a fixed order, so one pass decodes "&#227;" to char 227 but turns "&amp;lt;"
     * only into "&lt;". Hex entities match with or without '#' and with an optional ';'.
     */
    fun decodeHtmlEntitiesAndUnicode(source: String): String {
        var out = source
        
        // 1. Decode escaped unicode \u0627
        out = Regex("\\\\u([0-9a-fA-F]{4})").replace(out) { matchResult ->
            try {
                val hex = matchResult.groupValues[1]
                // If parsing fails, the matched text is kept unchanged.
                hex.toInt(16).toChar().toString()
            } catch (e: Exception) {
                matchResult.value
            }
        }

        // 2. Decode hex entities like &#xe3;
        out = Regex("&(?:#x|x)([0-9a-fA-F]{2,6});?", RegexOption.IGNORE_CASE).replace(out) { matchResult ->
            try {
                val hex = matchResult.groupValues[1]
                String(Character.toChars(hex.toInt(16)))
            } catch (e: Exception) {
                matchResult.value
            }
        }

        // 3. Decode numeric decimal entities like &#227;
        out = Regex("&#([0-9]{2,7});?").replace(out) { matchResult ->
            try {
                val num = matchResult.groupValues[1]
                String(Character.toChars(num.toInt(10)))
            } catch (e: Exception) {
                matchResult.value
            }
        }

        // 4. Decode special entities
        out = out.replace("&quot;", "\"")
        out = out.replace("&#39;", "'")
        out = out.replace("&apos;", "'")
        out = out.replace("&#039;", "'")
        out = out.replace("&amp;", "&")
        out = out.replace("&lt;", "<")
        out = out.replace("&gt;", ">")
        out = out.replace("&nbsp;", " ")

        return out
    }
}
