package com.velvelor.fastsave.extractor

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The one HTTP client of the app (extractors and VideoDownloader) and the page fetch the
 * extractors share. [client] may be replaced, e.g. by one that sends every request elsewhere.
 */
object HttpHelper {

    const val DESKTOP_USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
    private const val MOBILE_USER_AGENT =
        "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1"

    var client: OkHttpClient = OkHttpClient()

    /**
     * GETs [url] with a desktop or mobile browser User-Agent and [headers]. A non-2xx reply or an
     * I/O error comes back as a failure, never as a throw.
     */
    suspend fun getHtml(
        url: String,
        headers: Map<String, String> = emptyMap(),
        useMobileUa: Boolean = false
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", if (useMobileUa) MOBILE_USER_AGENT else DESKTOP_USER_AGENT)
                .header("Accept-Language", "en-US,en;q=0.9")
                .apply { headers.forEach { (name, value) -> header(name, value) } }
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                response.body?.string() ?: throw IOException("Empty response for $url")
            }
        }
    }
}
