/*
 * Gets a Facebook video's streams from its page, but only when the WebView cookie store holds a
 * signed-in session (a c_user cookie); otherwise it asks the listener for a login. The page is
 * fetched with those cookies through PageFetch. The HD and SD playable URLs, when found, become
 * the rows, sharing the og:image thumbnail.
 */
package com.tortatia.mutils.downloads

import android.webkit.CookieManager
import com.tortatia.mutils.Constants

object FbVideoFetch {
    /**
     * The link's page (fb.watch short links too: their path on the site, redirects followed),
     * fetched with the session LoginAllActivity left on the real site.
     */
    @JvmStatic
    fun getVideo(link: String, listener: FetchListener) {
        val cookie = CookieManager.getInstance().getCookie("https://www.facebook.com")
        if (cookie == null || !cookie.contains("c_user")) {
            listener.requireLogin()
            return
        }
        val url = PageFetch.onHost(Constants.FACEBOOK_URL, link)
            ?: return listener.onFetchedFail("Invalid link")
        PageFetch.get(url, cookie, listener, "No video on this page") { page ->
            val thumb = PageFetch.meta(page, "og:image") ?: ""
            val streams = ArrayList<VideoDetail>()
            (PageFetch.jsonAfter(page, "playable_url_quality_hd") as? String)?.let {
                streams.add(VideoDetail(it, StreamQuality.HD, thumb))
            }
            (PageFetch.jsonAfter(page, "playable_url") as? String)?.let {
                streams.add(VideoDetail(it, StreamQuality.SD, thumb))
            }
            // Falls back to the page's title element when there is no og:title tag.
            val title = PageFetch.meta(page, "og:title") ?: PageFetch.pageTitle(page)
            StreamOtherInfo(link, DownloadType.FACEBOOK, streams,
                JsonFetch.title(title, "Facebook video"), thumb)
        }
    }
}
