/*
 * Takes the numeric video id from a Vimeo link and fetches the player config for it. Its
 * progressive mp4 files become rows, tallest first, and 720 pixels and up count as HD.
 */
package com.tortatia.mutils.downloads

import com.tortatia.mutils.Constants
import okhttp3.Request

object VimeoVideoFetch {
    @JvmStatic
    fun getVideo(link: String, listener: FetchListener) {
        // vimeo.com/<id>, also under a channel or group path and player.vimeo.com/video/<id>.
        val id = JsonFetch.find("vimeo\\.com/(?:[^?#]*?/)?(\\d+)", link)
            ?: return listener.onFetchedFail("No Vimeo video id in this link")
        val url = Constants.VIMEO_API_URL + "/video/$id/config"
        JsonFetch.get(Request.Builder().url(url).build(), listener) { json ->
            val video = json.getJSONObject("video")
            val thumbs = video.optJSONObject("thumbs")
            // Uses the base thumbnail, else the value of the first key of thumbs. It is null when
            // there is none, which VideoDetail and StreamOtherInfo store as empty.
            val thumb = thumbs?.optString("base")?.ifEmpty { null }
                ?: thumbs?.keys()?.asSequence()?.firstOrNull()?.let { thumbs.optString(it) }
            val files = json.getJSONObject("request").getJSONObject("files").optJSONArray("progressive")
            val streams = (0 until (files?.length() ?: 0)).map { files!!.getJSONObject(it) }
                .sortedByDescending { it.optInt("height") }
                .map {
                    VideoDetail(it.getString("url"),
                        if (it.optInt("height") >= 720) StreamQuality.HD else StreamQuality.SD, thumb)
                }
            // A config without a progressive array also ends here, since its count is taken as
            // zero.
            if (streams.isEmpty()) throw JsonFetch.Fail("This video is only streamed, no mp4 file")
            StreamOtherInfo(link, DownloadType.VIMEO, streams,
                JsonFetch.title(video.optString("title"), "Vimeo video"), thumb)
        }
    }
}
