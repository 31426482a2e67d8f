/*
 * Turns a Dailymotion link into downloadable mp4 streams. The video id from a /video/ or dai.ly
 * link is looked up in the player metadata under Constants.DAILYMOTION_API_URL, and JsonFetch.get
 * runs the request and hands the parsed JSON to the block. Streams come out highest height first,
 * marked HD from 720 up and SD below, and all share the largest thumbnail.
 */
package com.tortatia.mutils.downloads

import com.tortatia.mutils.Constants
import okhttp3.Request

object DailymtVideoFetch {
    @JvmStatic
    fun getVideo(link: String, listener: FetchListener) {
        // A link matching neither form ends here with onFetchedFail, before any request is made.
        val id = JsonFetch.find("(?:/video/|dai\\.ly/)([A-Za-z0-9]+)", link)
            ?: return listener.onFetchedFail("No Dailymotion video id in this link")
        val url = Constants.DAILYMOTION_API_URL + "/player/metadata/video/$id"
        // An "error" object in the answer (private, deleted, geo-blocked) fails in JsonFetch.
        JsonFetch.get(Request.Builder().url(url).build(), listener) { json ->
            val qualities = json.optJSONObject("qualities")
                ?: throw JsonFetch.Fail("No video in this answer")
            // Qualities are heights ("240", "720", ...) besides "auto", the HLS playlist.
            val heights = qualities.keys().asSequence().mapNotNull { it.toIntOrNull() }
                .sortedDescending().toList()
            val thumbs = json.optJSONObject("thumbnails")
            // Thumbnail keys are sizes. The largest number wins, and a key that isn't a number
            // counts as 0.
            val thumb = thumbs?.keys()?.asSequence()?.maxByOrNull { it.toIntOrNull() ?: 0 }
                ?.let { thumbs.optString(it) }
            val streams = ArrayList<VideoDetail>()
            for (height in heights) {
                val files = qualities.getJSONArray(height.toString())
                for (i in 0 until files.length()) {
                    val file = files.getJSONObject(i)
                    // Only mp4 files are kept; files of other types at the same height are
                    // skipped.
                    if (file.optString("type") == "video/mp4") {
                        streams.add(VideoDetail(file.getString("url"),
                            if (height >= 720) StreamQuality.HD else StreamQuality.SD, thumb))
                    }
                }
            }
            if (streams.isEmpty()) throw JsonFetch.Fail("This video is only streamed (HLS), no mp4 file")
            StreamOtherInfo(link, DownloadType.DAILYMOTION, streams,
                JsonFetch.title(json.optString("title"), "Dailymotion video"), thumb)
        }
    }
}
