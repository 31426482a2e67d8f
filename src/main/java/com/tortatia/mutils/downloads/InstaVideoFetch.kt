package com.tortatia.mutils.downloads

import android.webkit.CookieManager
import com.tortatia.mutils.Constants
import java.util.regex.Pattern
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject

object InstaVideoFetch {
    /** The post's JSON for the shortcode of a /p/, /reel/ or /tv/ link, with the session cookie. */
    @JvmStatic
    fun getVideo(link: String, listener: FetchListener) {
        val cookie = CookieManager.getInstance().getCookie("https://www.instagram.com")
        if (cookie == null || !cookie.contains("ds_user_id") || !cookie.contains("sessionid")) {
            listener.requireLogin()
            return
        }
        val m = Pattern.compile("/(?:p|reel|tv)/([\\w-]+)").matcher(link)
        if (!m.find()) return listener.onFetchedFail("No post in this link")
        val url = "${Constants.INSTAGRAM_URL}/p/${m.group(1)}/?__a=1&__d=dis".toHttpUrl()
        PageFetch.get(url, cookie, listener, "No video in this post") { body ->
            val item = JSONObject(body).getJSONArray("items").getJSONObject(0)
            val thumb = item.optJSONObject("image_versions2")?.optJSONArray("candidates")
                ?.optJSONObject(0)?.optString("url") ?: ""
            val versions = item.optJSONArray("video_versions")
            val sizes = (0 until (versions?.length() ?: 0)).map {
                val v = versions!!.getJSONObject(it)
                v.optInt("width") to v.getString("url")
            }
            StreamOtherInfo(link, DownloadType.INSTA, PageFetch.rows(sizes, thumb),
                PageFetch.title(item.optJSONObject("caption")?.optString("text"), "Instagram video"), thumb)
        }
    }
}
