package com.tortatia.mutils.downloads

import com.tortatia.mutils.Constants
import org.json.JSONObject

object PinterestVideoFetch {
    /** The pin's page (pin.it short links: their path on the site, redirected to the pin). */
    @JvmStatic
    fun getVideo(link: String, listener: FetchListener) {
        val url = PageFetch.onHost(Constants.PINTEREST_URL, link)
            ?: return listener.onFetchedFail("Invalid link")
        PageFetch.get(url, null, listener, "No video in this pin") { page ->
            val list = PageFetch.jsonAfter(page, "video_list") as? JSONObject ?: return@get null
            val thumb = PageFetch.meta(page, "og:image") ?: ""
            // video_list also holds an HLS playlist; only the mp4 files are downloadable.
            val sizes = list.keys().asSequence().map { list.getJSONObject(it) }
                .filter { it.optString("url").endsWith(".mp4") }
                .map { it.optInt("width") to it.getString("url") }.toList()
            StreamOtherInfo(link, DownloadType.PINTEREST, PageFetch.rows(sizes, thumb),
                JsonFetch.title(PageFetch.meta(page, "og:title"), "Pinterest video"), thumb)
        }
    }
}
