/*
 * Finds the tweet id in the link and calls the tweet API with a token derived from that id.
 * JsonFetch.get's lambda takes the first media item carrying video_info and lists its mp4 variants
 * from the highest bitrate (HD) down (SD). token writes the scaled id in base 36 digit by digit,
 * stopping at the precision of the double.
 */
package com.tortatia.mutils.downloads

import com.tortatia.mutils.Constants
import okhttp3.Request
import org.json.JSONObject

object TwitterVideoFetch {
    @JvmStatic
    fun getVideo(link: String, listener: FetchListener) {
        val id = JsonFetch.find("/status(?:es)?/(\\d+)", link)
            ?: return listener.onFetchedFail("No tweet id in this link")
        val url = Constants.TWITTER_API_URL + "/tweet-result?id=$id&lang=en&token=${token(id)}"
        JsonFetch.get(Request.Builder().url(url).build(), listener) { json ->
            // The first video (or GIF) of the tweet; a tweet without one answers no mediaDetails.
            val media = json.optJSONArray("mediaDetails")
            val video = (0 until (media?.length() ?: 0)).map { media!!.getJSONObject(it) }
                .firstOrNull { it.has("video_info") }
                ?: throw JsonFetch.Fail("No video in this tweet")
            val variants = video.getJSONObject("video_info").getJSONArray("variants")
            // Variants of other types, such as HLS playlists, are dropped, and a missing bitrate
            // counts as 0 and sorts last.
            val mp4 = (0 until variants.length()).map { variants.getJSONObject(it) }
                .filter { it.optString("content_type") == "video/mp4" }
                .sortedByDescending { it.optLong("bitrate") }
            if (mp4.isEmpty()) throw JsonFetch.Fail("No mp4 stream in this tweet")
            val thumb = video.optString("media_url_https")
            val streams = mp4.mapIndexed { i: Int, v: JSONObject ->
                VideoDetail(v.getString("url"), if (i == 0) StreamQuality.HD else StreamQuality.SD, thumb)
            }
            StreamOtherInfo(link, DownloadType.TWITTER, streams,
                JsonFetch.title(json.optString("text"), "Twitter video"), thumb)
        }
    }

    /**
     * The token the API asks for: id / 1e15 * PI as JavaScript's toString(36) writes it (its
     * shortest digits), without its zeros and dot.
     */
    internal fun token(id: String): String {
        val value = id.toDouble() / 1e15 * Math.PI
        var integer = Math.floor(value)
        var fraction = value - integer
        // Half the gap to the next double bounds the error of value. Digits stop once the
        // remaining fraction falls below it, so there are only as many as still identify value.
        // The MIN_VALUE floor keeps delta above zero.
        var delta = maxOf(0.5 * (Math.nextUp(value) - value), Double.MIN_VALUE)
        val digits = ArrayList<Int>()
        if (fraction >= delta) {
            do {
                fraction *= 36
                delta *= 36
                val digit = fraction.toInt()
                digits.add(digit)
                fraction -= digit
                // Rounds up when the rest is over half (a tie only after an odd digit) and
                // rounding up stays within the precision.
                if ((fraction > 0.5 || (fraction == 0.5 && digit % 2 == 1)) && fraction + delta > 1) {
                    // Round up, carrying into the digits before.
                    while (true) {
                        if (digits.isEmpty()) {
                            integer += 1
                            break
                        }
                        // A carry past 35 drops that digit and moves left: digits [5, 35] become
                        // [6]. With no digits left, integer gains 1.
                        val last = digits.removeAt(digits.size - 1) + 1
                        if (last < 36) {
                            digits.add(last)
                            break
                        }
                    }
                    break
                }
            } while (fraction >= delta)
        }
        val text = integer.toLong().toString(36) + digits.joinToString("") { it.toString(36) }
        // Every zero is removed, leading or inner: a0b becomes ab.
        return text.replace("0", "")
    }
}
