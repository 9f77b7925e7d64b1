package com.velvelor.fastsave

import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import com.velvelor.fastsave.extractor.HttpHelper
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

/**
 * The network is closed: every request of the app's HttpHelper.client goes to [server], with the
 * host the app asked for in the X-Original-Host header.
 */
fun routeAppTrafficTo(server: MockWebServer) {
    HttpHelper.client = OkHttpClient.Builder().addInterceptor { chain ->
        val asked = chain.request()
        val local = asked.url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        chain.proceed(asked.newBuilder().url(local).header("X-Original-Host", asked.url.host).build())
    }.build()
}

/** Answers each "host + path and query" with its response; anything else gets a 404. */
fun routes(vararg pairs: Pair<String, () -> MockResponse>) = object : Dispatcher() {
    override fun dispatch(request: RecordedRequest): MockResponse {
        val key = request.getHeader("X-Original-Host") + request.path
        return pairs.firstOrNull { it.first == key }?.second?.invoke() ?: MockResponse().setResponseCode(404)
    }
}

fun page(html: String) = { MockResponse().setBody(html).setHeader("Content-Type", "text/html") }

/** Idles the main looper (view model, Room flows, WorkManager callbacks) until [condition] holds. */
fun waitFor(what: String, timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * WorkManager keeps its instance in a static field, which would outlive the application that
 * Robolectric makes anew for each test; dropping it lets the new application's
 * Configuration.Provider initialise it again.
 */
fun forgetWorkManager() {
    for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
        WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
}
