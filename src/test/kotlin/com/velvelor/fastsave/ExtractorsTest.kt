/*
 * Runs VideoExtractorManager.extract against a route table built for each test, with all app
 * traffic sent to a local server by routeAppTrafficTo, and checks the VideoDownloadInfo or the
 * failure it returns for each platform path. Routes are keyed by the host the app asked for plus
 * the path and query, so each test also pins the exact URL an extractor requests, and any other
 * request gets a 404. Tests that route a platform's API URL check the API path; tests that route
 * only the page check the fallback taken when the API answer fails. The last test checks
 * PlatformDetector directly.
 */
package com.velvelor.fastsave

import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.data.model.VideoDownloadInfo
import com.velvelor.fastsave.extractor.PlatformDetector
import com.velvelor.fastsave.extractor.VideoExtractorManager
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each platform's path through VideoExtractorManager as the app creates it. */
@RunWith(RobolectricTestRunner::class)
class ExtractorsTest {
    private val server = MockWebServer()

    @Before
    fun start() {
        server.start()
        routeAppTrafficTo(server)
    }

    @After
    fun stop() = server.shutdown()

    /**
     * The dispatcher is set before the call, and the suspend extract runs blocking. With no
     * routes, every request gets a 404.
     */
    private fun extract(url: String, vararg routes: Pair<String, () -> MockResponse>): Result<VideoDownloadInfo> {
        server.dispatcher = routes(*routes)
        return runBlocking { VideoExtractorManager().extract(url) }
    }

    private fun VideoDownloadInfo.formatUrls() = formats.map { it.downloadUrl }

    /**
     * Builds a minimal page carrying og:title, og:video and og:image, for the paths that read Open
     * Graph tags.
     */
    private fun og(video: String, title: String) =
        """<html><head><meta property="og:title" content="$title" /><meta property="og:video" content="$video" />
           <meta property="og:image" content="https://img.test/t.jpg" /></head></html>"""

    @Test
    fun tiktokApi() {
        val json = """{"code":0,"data":{"title":"Dance","author":{"nickname":"mover"},"cover":"https://img.test/c.jpg",
            "play":"https://cdn.test/v.mp4","music":"https://cdn.test/m.mp3"}}"""
        val info = extract(
            "https://www.tiktok.com/@mover/video/1",
            "www.tikwm.com/api/?url=https%3A%2F%2Fwww.tiktok.com%2F%40mover%2Fvideo%2F1" to page(json)
        ).getOrThrow()
        assertEquals(listOf("Dance", "mover", "https://img.test/c.jpg"), listOf(info.title, info.author, info.thumbnailUrl))
        assertEquals(PlatformType.TIKTOK, info.platform)
        assertEquals(listOf("https://cdn.test/v.mp4", "https://cdn.test/m.mp3"), info.formatUrls())
        // Two formats result: the play URL as video and the music URL as audio only.
        assertEquals(listOf(false, true), info.formats.map { it.isAudioOnly })
    }

    @Test
    fun tiktokPageWhenApiFails() {
        // Only the page route exists, so the API request gets a 404 and the extractor must fall
        // back to the page's og:video. The page names no author, so a fixed author name is used.
        val info = extract(
            "https://www.tiktok.com/@mover/video/2",
            "www.tiktok.com/@mover/video/2" to page(og("https://cdn.test/page.mp4", "Page dance"))
        ).getOrThrow()
        assertEquals(listOf("Page dance", "TikTok User"), listOf(info.title, info.author))
        assertEquals(listOf("https://cdn.test/page.mp4"), info.formatUrls())
    }

    @Test
    fun instagramFallsBackToEmbedPage() {
        val info = extract(
            "https://www.instagram.com/reels/ABC/?igsh=x",
            "www.instagram.com/reel/ABC/" to page("<html>please login</html>"),
            "www.instagram.com/reel/ABC/embed/captioned/" to
                page("""<meta property="og:title" content="@alice on Instagram: Sunset walk" />{"video_url":"https:\/\/cdn.test\/ig.mp4?a=1\u0026b=2"}""")
        ).getOrThrow()
        // Title and author are split out of an og:title of the form "@user on Instagram: text",
        // and originalUrl reports the embed page that yielded the video.
        assertEquals(listOf("Sunset walk", "alice", "https://www.instagram.com/reel/ABC/embed/captioned/"), listOf(info.title, info.author, info.originalUrl))
        assertEquals(PlatformType.INSTAGRAM, info.platform)
        assertEquals(listOf("https://cdn.test/ig.mp4?a=1&b=2", "https://cdn.test/ig.mp4?a=1&b=2"), info.formatUrls())
    }

    @Test
    fun facebookMobilePage() {
        val html = """{"owner":{"__typename":"User","name":"Cat Page"},"message":{"text":"Funny cat"},
            "playable_url_quality_hd":"https:\/\/fb.test\/hd.mp4","playable_url":"https:\/\/fb.test\/sd.mp4"}"""
        val info = extract("https://www.facebook.com/watch/?v=42", "m.facebook.com/watch/?v=42" to page(html)).getOrThrow()
        assertEquals(listOf("Funny cat", "Cat Page"), listOf(info.title, info.author))
        // The HD and SD playable URLs become 1080p and 480p, and the SD URL is used again as the
        // audio format's source.
        assertEquals(listOf("https://fb.test/hd.mp4", "https://fb.test/sd.mp4", "https://fb.test/sd.mp4"), info.formatUrls())
        assertEquals(listOf("1080p", "480p", "Audio"), info.formats.map { it.quality })
    }

    @Test
    fun twitterVxApi() {
        val json = """{"text":"Goal!","user_screen_name":"fan","thumbnail_url":"https://img.test/tw.jpg",
            "media_extended":[{"url":"https://video.test/tw.mp4"}]}"""
        // The API host is asked for the user/status path, while the x.com host and the ?s=20 query
        // are dropped.
        val info = extract("https://x.com/fan/status/7?s=20", "api.vxtwitter.com/fan/status/7" to page(json)).getOrThrow()
        assertEquals(listOf("Goal!", "fan", "https://img.test/tw.jpg"), listOf(info.title, info.author, info.thumbnailUrl))
        assertEquals(PlatformType.TWITTER, info.platform)
        assertEquals(listOf("https://video.test/tw.mp4", "https://video.test/tw.mp4"), info.formatUrls())
    }

    @Test
    fun twitterPageWhenApiFails() {
        val info = extract("https://twitter.com/fan/status/8", "twitter.com/fan/status/8" to page(og("https://video.test/p.mp4", "A clip"))).getOrThrow()
        assertEquals(listOf("A clip", "Twitter User"), listOf(info.title, info.author))
        assertEquals(listOf("https://video.test/p.mp4"), info.formatUrls())
    }

    @Test
    fun snapchatReachesItsOwnExtractor() {
        val html = """<meta property="og:title" content="Spotlight jump" />{"mediaUrl":"https:\u002F\u002Fsnap.test\u002Fs.mp4"}"""
        val info = extract("https://www.snapchat.com/spotlight/abc", "www.snapchat.com/spotlight/abc" to page(html)).getOrThrow()
        assertEquals(PlatformType.SNAPCHAT, info.platform)
        assertEquals(listOf("Spotlight jump", "Snapchat Creator"), listOf(info.title, info.author))
        assertEquals(listOf("https://snap.test/s.mp4", "https://snap.test/s.mp4"), info.formatUrls())
        // The audio-only format is offered with the mp3 extension.
        assertEquals(listOf("mp3"), info.formats.filter { it.isAudioOnly }.map { it.extension })
    }

    @Test
    fun threads() {
        val html = """<meta property="og:title" content="Bob (@bob) on Threads" />
            <meta property="og:description" content="Morning run" /><meta property="og:video" content="https://th.test/t.mp4" />"""
        val info = extract("https://www.threads.net/@bob/post/1", "www.threads.net/@bob/post/1" to page(html)).getOrThrow()
        // og:description gives the title, and the handle inside the parentheses of og:title gives
        // the author.
        assertEquals(listOf("Morning run", "@bob"), listOf(info.title, info.author))
        assertEquals(PlatformType.THREADS, info.platform)
        assertEquals(listOf("https://th.test/t.mp4", "https://th.test/t.mp4"), info.formatUrls())
    }

    @Test
    fun pinterestJsonPayload() {
        // The page has no og:video, so the video URL comes from a JSON "url" field, even with a
        // space after the colon.
        val html = """<meta property="og:title" content="Cake recipe" />{"url": "https://pin.test/v.mp4"}"""
        val info = extract("https://www.pinterest.com/pin/9/", "www.pinterest.com/pin/9/" to page(html)).getOrThrow()
        assertEquals(PlatformType.PINTEREST, info.platform)
        assertEquals("Cake recipe", info.title)
        assertEquals(listOf("https://pin.test/v.mp4"), info.formatUrls())
    }

    @Test
    fun redditPostJson() {
        val json = """[{"data":{"children":[{"data":{"title":"Skate trick","author":"sk8","thumbnail":"https://img.test/r.jpg",
            "secure_media":{"reddit_video":{"fallback_url":"https://v.redd.it/x/DASH_720.mp4?source=fallback","height":720}}}}]}}]"""
        val info = extract(
            "https://www.reddit.com/r/videos/comments/abc/skate/",
            "www.reddit.com/r/videos/comments/abc/skate.json" to page(json)
        ).getOrThrow()
        assertEquals(PlatformType.REDDIT, info.platform)
        assertEquals(listOf("Skate trick", "sk8", "https://img.test/r.jpg"), listOf(info.title, info.author, info.thumbnailUrl))
        // The fallback URL loses its query, and the audio URL is made by replacing DASH_720 with
        // DASH_AUDIO_128. The height of 720 gives the quality label.
        assertEquals(listOf("https://v.redd.it/x/DASH_720.mp4", "https://v.redd.it/x/DASH_AUDIO_128.mp4"), info.formatUrls())
        assertEquals("720p", info.formats[0].quality)
    }

    @Test
    fun directMediaLinkNeedsNoRequest() {
        // The link is picked out of the surrounding text and trailing space, and its file name
        // becomes the title. Because it is a direct media file, no page is fetched.
        val info = extract("look: https://files.test/media/clip.mp4?sig=1 ").getOrThrow()
        assertEquals(listOf("clip.mp4", PlatformType.OTHER), listOf(info.title, info.platform))
        assertEquals(listOf("https://files.test/media/clip.mp4?sig=1"), info.formatUrls())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun ogVideoPage() {
        val info = extract("https://blog.test/post", "blog.test/post" to page(og("https://blog.test/v.mp4", "Trip"))).getOrThrow()
        assertEquals(listOf("Trip", "Universal Content", "https://img.test/t.jpg"), listOf(info.title, info.author, info.thumbnailUrl))
        assertEquals(listOf("https://blog.test/v.mp4", "https://blog.test/v.mp4"), info.formatUrls())
        assertEquals(listOf(false, true), info.formats.map { it.isAudioOnly })
    }

    @Test
    fun titleEntitiesBeyondSixteenBitsKeepTheirCharacter() {
        // Hex and decimal numeric entities above 0xFFFF must both decode to the same two-char
        // surrogate pair.
        val info = extract("https://blog.test/sea", "blog.test/sea" to page(og("https://blog.test/v.mp4", "Sea &#x1F30A; &#127754;"))).getOrThrow()
        assertEquals("Sea \uD83C\uDF0A \uD83C\uDF0A", info.title)
    }

    @Test
    fun invalidLinkAndPageWithoutVideoFail() {
        // An invalid link fails with this message before any request is made.
        assertEquals("الرابط المدخل غير صالح أو غير مكتمل", extract("not a link").exceptionOrNull()?.message)
        assertEquals(0, server.requestCount)
        val noVideo = extract("https://blog.test/empty", "blog.test/empty" to page("<html><title>Nothing</title></html>"))
        // A page that loads but holds no video URL fails with a different message.
        assertEquals("No supported video stream found on page", noVideo.exceptionOrNull()?.message)
    }

    @Test
    fun shortLinkHostStaysTwitterWithoutTakingOtherPlatforms() {
        // t.co counts as Twitter, but hosts that contain "t.co" as a substring, as pinterest.com
        // and reddit.com do, or that start with "t.", as t.snapchat.com does, must keep their own
        // platform.
        assertEquals(PlatformType.TWITTER, PlatformDetector.detect("https://t.co/AbC"))
        assertEquals(PlatformType.SNAPCHAT, PlatformDetector.detect("https://t.snapchat.com/abcdef12"))
        assertEquals(PlatformType.PINTEREST, PlatformDetector.detect("https://www.pinterest.com/pin/1/"))
        assertEquals(PlatformType.REDDIT, PlatformDetector.detect("https://www.reddit.com/r/a/"))
        assertTrue(PlatformDetector.isValidUrl("https://t.co/AbC"))
    }
}
