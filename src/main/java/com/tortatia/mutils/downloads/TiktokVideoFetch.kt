/*
 * Turns a TikTok share link into downloadable streams for a FetchListener. getIdVideo opens the
 * link and reads the numeric id from the URL reached after redirects. getVideo checks that id,
 * requests the feed endpoint with OkHttp and parses the JSON with Gson into a TiktokResponse. From
 * the first aweme it builds up to three VideoDetail entries, each tried on its own, and reFileName
 * turns the description into a title. Each path ends in onFetchedFail(null) or, when entries were
 * found, onFetchedSuccess with a StreamOtherInfo.
 */
package com.tortatia.mutils.downloads

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.gson.GsonBuilder
import com.tortatia.mutils.AdOverlayActivity
import com.tortatia.mutils.Constants
import com.tortatia.mutils.downloads.tiktok.TiktokResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object TiktokVideoFetch {
    suspend fun getVideo(activity: AdOverlayActivity, link: String, listener: FetchListener?) {
        // Waits for the id before anything else; getIdVideo moves the blocking connection to
        // Dispatchers.IO itself, so this only sets the calling context.
        val idVideo = withContext(activity.lifecycleScope.coroutineContext) {
            getIdVideo(link)
        }
        Log.d("devuser", "idVideo:1" + idVideo + "1")
        activity.lifecycleScope.launch(Dispatchers.Default) {
            // Only a 19-character id goes on; an empty id from a failed lookup, or an 18-digit
            // one, reports failure without any network request.
            if (idVideo.isEmpty() || idVideo.length != 19) {
                listener?.onFetchedFail(null)
            } else {
                val url = Constants.TIKTOK_API_URL + "/aweme/v1/feed/?aweme_id=$idVideo"
                Log.d("devuser", url)
                // A new client is built for every call, and followRedirects lets the API answer
                // through redirects.
                val builder = OkHttpClient().newBuilder().followRedirects(true)
                val request: Request = Request.Builder().url(url).build()
                val client = builder.build()
                // enqueue returns at once, so this coroutine ends here; the callbacks below run
                // later on OkHttp's own threads, and the listener is called from there.
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        listener?.onFetchedFail(null)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // isSuccessful alone accepts any 2xx code; the added check lets only 200
                        // go on, so 204, for example, reports failure.
                        if (response.isSuccessful && response.code == 200) {
                            var dataObject: TiktokResponse
                            val gson = GsonBuilder().create()
                            try {
                                // Reading the whole body inside the try means a null body and
                                // malformed JSON both land in the catch, which reports failure and
                                // closes the response before returning.
                                dataObject = gson.fromJson(
                                    response.body!!.string(),
                                    TiktokResponse::class.java
                                )
                            } catch (ex: Exception) {
                                listener?.onFetchedFail(null)
                                response.close()
                                return
                            }
                            // Each entry below sits in its own try, so a missing field drops only
                            // that entry.
                            val listData = ArrayList<VideoDetail>()
                            try {
                                // A null anywhere in the chain makes the as String cast throw, an
                                // empty aweme_list throws on get(0), and a url_list with fewer
                                // than two URLs throws on get(1); all of these are caught. The
                                // stream uses index 1, while the cover uses index 0.
                                listData.add(
                                    VideoDetail(
                                        dataObject.aweme_list?.get(0)?.video?.play_addr?.url_list?.get(
                                            1
                                        ) as String,
                                        StreamQuality.NO_WATERMARK,
                                        dataObject.aweme_list?.get(0)?.video?.cover?.url_list?.get(
                                            0
                                        ) as String,
                                    )
                                )
                            } catch (e: java.lang.Exception) {
                                Log.d(
                                    "devuser2",
                                    "Cannot extract video no_watermark"
                                )
                                e.printStackTrace()
                            }
                            try {
                                listData.add(
                                    VideoDetail(
                                        dataObject.aweme_list?.get(0)?.video?.download_addr?.url_list?.get(
                                            1
                                        ) as String,
                                        StreamQuality.WATERMARK,
                                        dataObject.aweme_list?.get(0)?.video?.cover?.url_list?.get(
                                            0
                                        ) as String,
                                    )
                                )
                            } catch (e: java.lang.Exception) {
                                Log.d(
                                    "devuser2",
                                    "Cannot extract video watermark"
                                )
                                e.printStackTrace()
                            }
                            try {
                                // A null sound uri or cover URL throws and skips the audio entry.
                                listData.add(
                                    VideoDetail(
                                        dataObject.aweme_list?.get(0)?.music?.play_url?.uri as String,
                                        StreamQuality.AUDIO,
                                        dataObject.aweme_list?.get(0)?.video?.cover?.url_list?.get(
                                            0
                                        ) as String,
                                    )
                                )
                            } catch (e: java.lang.Exception) {
                                Log.d(
                                    "devuser2",
                                    "Cannot extract audio"
                                )
                                e.printStackTrace()
                            }
                            // Fails only when all three extractions threw.
                            if (listData.size == 0) {
                                listener?.onFetchedFail(null)
                            } else {
                                listener?.let {
                                    Log.d(
                                        "devuser2",
                                        "video: $listData"
                                    )
                                    // This cover cast is outside any try, but every added entry
                                    // needed the same cover expression to cast, so with a
                                    // non-empty list it is a String.
                                    val info = StreamOtherInfo(
                                        link,
                                        DownloadType.TIKTOK,
                                        listData,
                                        reFileName(
                                            dataObject.aweme_list?.get(0)?.desc
                                                ?: "Tiktok video",
                                        ),
                                        dataObject.aweme_list?.get(0)?.video?.cover?.url_list?.get(
                                            0
                                        ) as String,
                                    )
                                    it.onFetchedSuccess(info)
                                }
                            }
                        } else {
                            listener?.onFetchedFail(null)
                        }
                        // Closing here releases the connection on the success and non-200 paths;
                        // the parse-failure path has already closed it.
                        response.close()
                    }
                })
            }
        }
    }


    /**
     * Null or blank input gives "Tiktok video". trim drops leading and trailing characters up to a
     * space, control characters included. A title longer than 101 characters is cut to its first
     * 100.
     */
    internal fun reFileName(description: String?): String {
        if (description == null) {
            return "Tiktok video"
        }
        val title = description.trim { it <= ' ' }
        if (title != "") {
            if (title.length > 101) {
                return title.substring(0, 100)
            }
            return title
        }
        return "Tiktok video"
    }

    /**
     * Returns the first run of digits after /video/ in the final URL, or an empty string when the
     * link is malformed, the connection fails or nothing matches.
     */
    internal suspend fun getIdVideo(url: String): String {
        var result = ""
        try {
            // URL throws MalformedURLException for text with no known protocol, and the catch
            // below handles it.
            val obj = URL(url)
            withContext(Dispatchers.IO) {
                val con = obj.openConnection()
                // Fetching the headers opens the connection, so getUrl() reports the URL after redirects.
                con.headerFields
                Log.d("devuser", "Original URL: " + con.url)
                val pattern =
                    Pattern.compile("/video/(\\d+)")
                // For example, a final URL ending in /@name/video/7123456789012345678?lang=en
                // yields 7123456789012345678.
                val matcher = pattern.matcher(con.url.toString())
                if (matcher.find()) {
                    result = matcher.group(1) ?: ""
                }
                (con as? HttpURLConnection)?.disconnect()
            }
        } catch (e: MalformedURLException) {
            // A link that can't be opened also leaves the result empty, so the fetch fails.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }
}
