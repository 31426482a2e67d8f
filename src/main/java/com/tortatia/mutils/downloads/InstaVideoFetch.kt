/*
 * Checks for an Instagram session in the WebView's cookies, takes the post's shortcode from the
 * link and fetches that post's JSON with the cookie through JsonFetch.get. Its lambda turns the
 * first item's video versions into StreamOtherInfo rows.
 */
package com.tortatia.mutils.downloads

import android.webkit.CookieManager
import com.tortatia.mutils.Constants
import okhttp3.Request

object InstaVideoFetch {
    /** The post's JSON for the shortcode of a /p/, /reel/ or /tv/ link, with the session cookie. */
    @JvmStatic
    fun getVideo(link: String, listener: FetchListener) {
        val cookie = CookieManager.getInstance().getCookie("https://www.instagram.com")
        // Without both session cookies nothing is requested, and the listener only gets
        // requireLogin.
        if (cookie == null || !cookie.contains("ds_user_id") || !cookie.contains("sessionid")) {
            listener.requireLogin()
            return
        }
        val code = JsonFetch.find("/(?:p|reel|tv)/([\\w-]+)", link)
            ?: return listener.onFetchedFail("No post in this link")
        // A reel or tv shortcode is also requested under /p/.
        val request = Request.Builder().url("${Constants.INSTAGRAM_URL}/p/$code/?__a=1&__d=dis")
            .header("Cookie", cookie).build()
        JsonFetch.get(request, listener) { json ->
            val item = json.getJSONArray("items").getJSONObject(0)
            val thumb = item.optJSONObject("image_versions2")?.optJSONArray("candidates")
                ?.optJSONObject(0)?.optString("url") ?: ""
            val versions = item.optJSONArray("video_versions")?.takeIf { it.length() > 0 }
                ?: throw JsonFetch.Fail("No video in this post")
            // The rows go by width: widths 720, 480, 720 give two rows, the first 720 as HD and
            // 480 as SD.
            val sizes = (0 until versions.length()).map {
                versions.getJSONObject(it).let { v -> v.optInt("width") to v.getString("url") }
            }
            StreamOtherInfo(link, DownloadType.INSTA, PageFetch.rows(sizes, thumb),
                JsonFetch.title(item.optJSONObject("caption")?.optString("text"), "Instagram video"), thumb)
        }
    }
}
