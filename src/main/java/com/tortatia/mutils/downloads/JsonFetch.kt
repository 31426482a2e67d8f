package com.tortatia.mutils.downloads

import java.io.IOException
import java.util.regex.Pattern
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * What the fetchers of sites with a public JSON API (Twitter, Dailymotion, Vimeo, YouTube) share:
 * the call, and every failure reaching the listener as a message.
 */
internal object JsonFetch {
    val client = OkHttpClient()

    /** A failure a site's parser reports; its message goes to onFetchedFail. */
    class Fail(msg: String) : Exception(msg)

    /** The first group of [regex] in [link], or null. */
    fun find(regex: String, link: String): String? {
        val matcher = Pattern.compile(regex).matcher(link)
        return if (matcher.find()) matcher.group(1) else null
    }

    fun title(text: String?, default: String): String =
        if (text.isNullOrBlank()) default else TiktokVideoFetch.reFileName(text)

    fun unreachable(e: IOException) = "Cannot reach the site: ${e.message}"

    fun answered(code: Int) = if (code == 404) "Video not found (404)" else "The site answered $code"

    fun get(request: Request, listener: FetchListener, parse: (JSONObject) -> StreamOtherInfo) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onFetchedFail(unreachable(e))
            }

            override fun onResponse(call: Call, response: Response) {
                val info = try {
                    response.use { read(it, parse) }
                } catch (e: Fail) {
                    listener.onFetchedFail(e.message)
                    return
                } catch (e: Exception) {
                    listener.onFetchedFail("Unexpected answer from the site ($e)")
                    return
                }
                listener.onFetchedSuccess(info)
            }
        })
    }

    private fun read(response: Response, parse: (JSONObject) -> StreamOtherInfo): StreamOtherInfo {
        val json = try {
            JSONObject(response.body!!.string())
        } catch (e: Exception) {
            null
        }
        // Dailymotion and YouTube describe a failure in an "error" object, Vimeo in a "message".
        val error = json?.optJSONObject("error")?.optString("message")
        if (!error.isNullOrEmpty()) throw Fail(error)
        if (!response.isSuccessful) {
            val message = json?.optString("message")
            throw Fail(if (!message.isNullOrEmpty()) message else answered(response.code))
        }
        return parse(json ?: throw Fail("The site's answer is not JSON"))
    }
}
