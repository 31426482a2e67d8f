package com.tortatia.mutils.downloads

import androidx.core.text.HtmlCompat
import java.io.IOException
import java.util.regex.Pattern
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import org.json.JSONTokener

/**
 * What the Facebook and Pinterest fetchers share (Instagram too for its rows): the page request,
 * its failure messages, and reading images, titles and streams out of a page.
 */
internal object PageFetch {
    // The sites answer their full pages to a desktop browser only.
    private const val USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"

    /** The link's path and query on the host of [setting]; null when the link is no URL. */
    fun onHost(setting: String, link: String): HttpUrl? {
        val url = link.trim().let { if (it.contains("://")) it else "https://$it" }.toHttpUrlOrNull()
            ?: return null
        return setting.toHttpUrl().newBuilder().encodedPath(url.encodedPath)
            .encodedQuery(url.encodedQuery).build()
    }

    /**
     * Fetches [url] (following redirects) and reports what [parse] makes of the body; no info or
     * no stream in it fails with [noVideo].
     */
    fun get(url: HttpUrl, cookie: String?, listener: FetchListener, noVideo: String,
            parse: (String) -> StreamOtherInfo?) {
        val request = Request.Builder().url(url).header("User-Agent", USER_AGENT)
        if (cookie != null) request.header("Cookie", cookie)
        JsonFetch.client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onFetchedFail(JsonFetch.unreachable(e))
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!it.isSuccessful) {
                        listener.onFetchedFail(JsonFetch.answered(it.code))
                        return
                    }
                    val info = try {
                        parse(it.body!!.string())
                    } catch (e: Exception) {
                        null
                    }
                    if (info == null || info.urls_stream.isEmpty()) {
                        listener.onFetchedFail(noVideo)
                    } else {
                        listener.onFetchedSuccess(info)
                    }
                }
            }
        })
    }

    /** The first non-null JSON value written after "key": in the page. */
    fun jsonAfter(page: String, key: String): Any? {
        val tokener = JSONTokener(page)
        while (true) {
            tokener.skipPast("\"$key\":")
            if (!tokener.more()) return null
            val value = tokener.nextValue()
            if (value != JSONObject.NULL) return value
        }
    }

    /** The content of the page's meta tag og:xxx, unescaped. */
    fun meta(page: String, property: String): String? = find(page,
        "<meta[^>]+(?:property|name)=\"$property\"[^>]*content=\"([^\"]*)\"")

    fun pageTitle(page: String): String? = find(page, "<title[^>]*>([^<]*)</title>")

    private fun find(page: String, regex: String): String? {
        val m = Pattern.compile(regex).matcher(page)
        return if (m.find()) HtmlCompat.fromHtml(m.group(1)!!, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() else null
    }

    /** One row per distinct width, the widest HD and the others SD. */
    fun rows(sizes: List<Pair<Int, String>>, thumb: String): List<VideoDetail> =
        sizes.sortedByDescending { it.first }.distinctBy { it.first }.mapIndexed { i, (_, url) ->
            VideoDetail(url, if (i == 0) StreamQuality.HD else StreamQuality.SD, thumb)
        }
}
