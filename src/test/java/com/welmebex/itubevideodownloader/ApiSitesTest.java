/*
 * Drives each site's download from the main screen against a MockWebServer that plays the site's
 * API, then checks the result rows, the toast shown or the request the app sent. Each test
 * registers canned JSON by path prefix with answer, starts a download through TestSupport, and
 * waits for rows or a toast, since the fetchers answer on OkHttp's threads. The dispatcher records
 * the latest request so tests can check its path, method or body.
 */
package com.welmebex.itubevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ggteam.itubemaster.videosdownloadersapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Twitter, Dailymotion, Vimeo, YouTube and TikTok links through the home page, against their APIs' formats. */
@RunWith(RobolectricTestRunner.class)
public class ApiSitesTest {
    private static final String TIKTOK_ID = "7234567890123456789";
    /**
     * Kept in insertion order, so when two prefixes match a request, the one registered first
     * answers.
     */
    private final Map<String, MockResponse> answers = new LinkedHashMap<>();
    private MockWebServer server;
    /**
     * Written on the server's dispatcher thread and read by the test thread, hence volatile. It
     * holds only the latest request.
     */
    private volatile RecordedRequest asked;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked = request;
                for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                    if (request.getPath().startsWith(answer.getKey())) return answer.getValue();
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(String path, int code, String json) {
        // Single quotes let the JSON sit inside Java strings. Every one becomes a double quote, so
        // bodies can hold no apostrophe.
        answers.put(path, new MockResponse().setResponseCode(code).setBody(json.replace('\'', '"')));
    }

    private MainActivity download(String link) {
        MainActivity activity = TestSupport.startMain();
        TestSupport.download(activity, link);
        return activity;
    }

    private List<String> rows(String link) {
        MainActivity activity = download(link);
        // Rows appear asynchronously, so this waits until at least one exists.
        TestSupport.waitFor(() -> !TestSupport.rows(activity).isEmpty());
        return TestSupport.rows(activity);
    }

    private void toasts(String link, String text) {
        download(link);
        TestSupport.waitFor(() -> text.equals(TestSupport.lastToast()));
    }

    @Test
    public void twitterShowsEachMp4Variant() {
        answer("/tweet-result", 200, "{'text':'Cats 42','mediaDetails':[{'media_url_https':'https://t/p.jpg',"
                + "'video_info':{'variants':[{'content_type':'application/x-mpegURL','url':'https://v/p.m3u8'},"
                + "{'bitrate':832000,'content_type':'video/mp4','url':'https://v/360.mp4'},"
                + "{'bitrate':2176000,'content_type':'video/mp4','url':'https://v/720.mp4'}]}}]}");
        // The HLS variant is filtered out and the mp4 ones sort by bitrate: 2176000 first as HD,
        // 832000 as SD.
        TestSupport.assertRows(rows("https://x.com/cats/status/1669886454712115200"), "Cats 42", "HD", "SD");
        // Pins the whole path, so any change to token's output or to the query breaks this test.
        assertEquals("/tweet-result?id=1669886454712115200&lang=en&token=41q3piffw38", asked.getPath());
    }

    @Test
    public void dailymotionShowsMp4Qualities() {
        answer("/player/metadata/video/x8abc", 200, "{'title':'Dm x8abc','thumbnails':{'120':'https://t/1.jpg'},"
                + "'qualities':{'auto':[{'type':'application/x-mpegURL','url':'https://v/m.m3u8'}],"
                + "'380':[{'type':'video/mp4','url':'https://v/380.mp4'}],'1080':[{'type':'video/mp4','url':'https://v/1080.mp4'}]}}");
        TestSupport.assertRows(rows("https://www.dailymotion.com/video/x8abc"), "Dm x8abc", "HD", "SD");
    }

    @Test
    public void dailymotionErrorToastsItsMessage() {
        // The answer is a 200 yet carries an error object. JsonFetch.read turns its message into
        // the failure before looking at the status.
        answer("/player/metadata/video/", 200, "{'error':{'title':'Gone','message':'This video has been deleted.','code':'DM007'}}");
        toasts("https://dai.ly/x8gone", "This video has been deleted.");
    }

    @Test
    public void vimeoShowsProgressiveFiles() {
        // Heights 720 and 360 give one HD and one SD row.
        answer("/video/76979871/config", 200, "{'request':{'files':{'progressive':["
                + "{'quality':'360p','width':640,'height':360,'url':'https://v/360.mp4'},"
                + "{'quality':'720p','width':1280,'height':720,'url':'https://v/720.mp4'}]}},"
                + "'video':{'title':'Vm 76979871','thumbs':{'base':'https://t/b'}}}");
        TestSupport.assertRows(rows("https://vimeo.com/76979871"), "Vm 76979871", "HD", "SD");
    }

    @Test
    public void youtubeShowsBestAndSmallest() {
        // The 1080 format has only a signatureCipher, so the rows come from 720 (HD) and 360 (SD).
        answer("/youtubei/v1/player", 200, "{'playabilityStatus':{'status':'OK'},'streamingData':{'formats':["
                + "{'url':'https://v/360.mp4','height':360},{'url':'https://v/720.mp4','height':720},"
                + "{'signatureCipher':'s=x','height':1080}]},"
                + "'videoDetails':{'title':'Yt video','thumbnail':{'thumbnails':[{'url':'https://t/s'},{'url':'https://t/l'}]}}}");
        MainActivity activity = download("https://youtu.be/dQw4w9WgXcQ");
        // Waits for both rows, since YtVideoFetch always reports exactly two.
        TestSupport.waitFor(() -> TestSupport.rows(activity).size() == 2);
        TestSupport.assertRows(TestSupport.rows(activity), "Yt video", activity.getString(R.string.hd_high_quality), activity.getString(R.string.sd_low_quality));
        assertEquals("POST", asked.getMethod());
        // The request body is JSON posted to the player path and carries the id taken from the
        // youtu.be link.
        assertTrue(asked.getBody().readUtf8().contains("\"videoId\":\"dQw4w9WgXcQ\""));
    }

    private String tiktokLink() {
        // The link points at the mock server, whose /@user page answers with an empty body.
        answer("/@user", 200, "");
        return server.url("/@user/video/" + TIKTOK_ID + "?from=tiktok.com").toString();
    }

    @Test
    public void tiktokShowsItsStreams() {
        // The feed answer is keyed by path and query, which getPath includes, so only this video's
        // id matches.
        answer("/aweme/v1/feed/?aweme_id=" + TIKTOK_ID, 200, "{'aweme_list':[{'desc':'Tt dance','video':{"
                + "'play_addr':{'url_list':['https://v/a','https://v/nowm']},'download_addr':{'url_list':['https://v/b','https://v/wm']},"
                + "'cover':{'url_list':['https://t/c']}},'music':{'play_url':{'uri':'https://v/m.mp3'}}}]}");
        TestSupport.assertRows(rows(tiktokLink()), "Tt dance", "NO_WATERMARK", "WATERMARK", "AUDIO");
    }

    @Test
    public void tiktokWithoutSoundHasNoAudioRow() {
        // With an empty music object and no desc, the test expects no AUDIO row and the title
        // Tiktok video.
        answer("/aweme/v1/feed/?aweme_id=" + TIKTOK_ID, 200, "{'aweme_list':[{'video':{'play_addr':{'url_list':['a','https://v/nowm']},"
                + "'download_addr':{'url_list':['b','https://v/wm']},'cover':{'url_list':['https://t/c']}},'music':{}}]}");
        TestSupport.assertRows(rows(tiktokLink()), "Tiktok video", "NO_WATERMARK", "WATERMARK");
    }

    @Test
    public void tiktokFailureShowsUnknownError() {
        // A 500 from any /aweme/ path must end as the generic download error.
        answer("/aweme/", 500, "");
        toasts(tiktokLink(), RuntimeEnvironment.getApplication().getString(R.string.unknown_error_download));
    }

    @Test
    public void tiktokLinkWithoutSchemeShowsUnknownError() {
        // No answer is registered for this link, and the test expects the generic error toast.
        toasts("www.tiktok.com/@user/video/" + TIKTOK_ID, RuntimeEnvironment.getApplication().getString(R.string.unknown_error_download));
    }

    @Test
    public void unknownLinkToastsInvalidUrl() {
        MainActivity activity = download("https://example.org/v/1");
        // Checked without waiting: the invalid_url toast is already shown when download returns.
        assertEquals(activity.getString(R.string.invalid_url), TestSupport.lastToast());
    }
}
