/*
 * Takes the 11-character id from a watch, youtu.be, shorts or embed link and posts it to the
 * player API as the Android client. JsonFetch.get's lambda checks the playability status and keeps
 * the formats that carry a plain url. It reports the tallest as HD and the shortest as SD, with
 * the last listed thumbnail.
 */
package com.tortatia.mutils.downloads

import android.content.Context
import com.tortatia.mutils.Constants
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object YtVideoFetch {
    /**
     * The player data of the video; the result always holds two rows, [0] the best muxed stream
     * (HD) and [1] the smallest (SD), the same stream twice when there is only one.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getVideo(context: Context?, link: String, listener: FetchListener) {
        val id = JsonFetch.find("(?:[?&]v=|youtu\\.be/|/shorts/|/embed/)([A-Za-z0-9_-]{11})", link)
            ?: return listener.onFetchedFail("No YouTube video id in this link")
        // The Android client gets direct stream URLs (other clients get signature ciphers).
        val body = JSONObject().put("videoId", id).put("context", JSONObject().put("client",
            JSONObject().put("clientName", "ANDROID").put("clientVersion", "19.09.37")))
        val request = Request.Builder().url(Constants.YOUTUBE_API_URL + "/youtubei/v1/player")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        JsonFetch.get(request, listener) { json ->
            val status = json.optJSONObject("playabilityStatus")
            // A missing status object also fails here, and its reason, when non-empty, becomes the
            // message.
            if (status?.optString("status") != "OK") {
                throw JsonFetch.Fail(status?.optString("reason")?.ifEmpty { null } ?: "This video can't be played")
            }
            val formats = json.optJSONObject("streamingData")?.optJSONArray("formats")
            // Formats with only a signatureCipher have no url and are skipped: heights 360, 720
            // and a ciphered 1080 leave 720 as HD and 360 as SD.
            val muxed = (0 until (formats?.length() ?: 0)).map { formats!!.getJSONObject(it) }
                .filter { it.has("url") }
                .sortedByDescending { it.optInt("height") }
            if (muxed.isEmpty()) throw JsonFetch.Fail("No downloadable stream for this video")
            // getJSONObject throws when videoDetails is missing, and JsonFetch.get reports that as
            // an unexpected answer.
            val details = json.getJSONObject("videoDetails")
            val thumbs = details.optJSONObject("thumbnail")?.optJSONArray("thumbnails")
            // The last thumbnail is taken. No thumbnails give null, which is stored as an empty
            // string.
            val thumb = thumbs?.optJSONObject(thumbs.length() - 1)?.optString("url")
            StreamOtherInfo(link, DownloadType.YOUTUBE, listOf(
                VideoDetail(muxed.first().getString("url"), StreamQuality.HD, thumb),
                VideoDetail(muxed.last().getString("url"), StreamQuality.SD, thumb),
            ), JsonFetch.title(details.optString("title"), "Youtube video"), thumb)
        }
    }
}
