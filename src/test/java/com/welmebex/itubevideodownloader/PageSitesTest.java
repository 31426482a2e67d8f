/*
 * Feeds links for three sites through the home page's download flow, using a mock server whose
 * bodies copy each site's page or API format. The dispatcher routes by exact path and by the
 * Cookie header. The Instagram JSON needs sessionid and Facebook's v=42 needs c_user=7, so those
 * tests pass only if the app sends the cookies set through CookieManager. Anything unmatched gets
 * a 404. Other tests cover the login prompt and retry, a response that arrives after the app is
 * destroyed, and the error toast.
 */
package com.welmebex.itubevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;

import androidx.appcompat.app.AlertDialog;

import com.tortatia.mutils.AdsManager;
import com.tortatia.mutils.downloads.JsonFetch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Facebook, Instagram and Pinterest links through the home page, against pages in each site's format. */
@RunWith(RobolectricTestRunner.class)
public class PageSitesTest {
    /**
     * The first script holds a null HD URL and the second holds the real URLs with escaped
     * slashes. The expected title "Cats & dogs" comes from og:title with the entity decoded, not
     * from the <title> tag.
     */
    private static final String FB = "<html><head><title>Ignored</title><meta property=\"og:title\" content=\"Cats &amp; dogs\"/>"
            + "<meta property=\"og:image\" content=\"http://x/t.jpg\"/></head><body><script>{\"playable_url_quality_hd\":null}</script>"
            + "<script>{\"video\":{\"playable_url\":\"http:\\/\\/x\\/sd.mp4\",\"playable_url_quality_hd\":\"http:\\/\\/x\\/hd.mp4\"}}</script></body></html>";
    /**
     * Three video versions, two of them identical 480-wide entries. The expected rows are only HD
     * and SD, so the duplicate adds no row. The caption's surrounding spaces are trimmed in the
     * expected title.
     */
    private static final String INSTA = "{\"items\":[{\"video_versions\":[{\"width\":720,\"url\":\"http://x/1.mp4\"},"
            + "{\"width\":480,\"url\":\"http://x/2.mp4\"},{\"width\":480,\"url\":\"http://x/2.mp4\"}],"
            + "\"caption\":{\"text\":\" Reel caption \"},\"image_versions2\":{\"candidates\":[{\"url\":\"http://x/t.jpg\"}]}}]}";
    /**
     * Besides two mp4 entries the list holds an m3u8 stream. Only HD and SD rows are expected, so
     * the HLS entry adds no third row.
     */
    private static final String PIN = "<html><head><meta property=\"og:title\" name=\"og:title\" content=\"A pin\" data-app=\"true\"/>"
            + "</head><script>{\"video_list\":{\"V_HLSV4\":{\"url\":\"http://x/v.m3u8\",\"width\":720},"
            + "\"V_720P\":{\"url\":\"http://x/720.mp4\",\"width\":720},\"V_EXP3\":{\"url\":\"http://x/360.mp4\",\"width\":360}}}</script></html>";

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // String.valueOf turns a missing Cookie header into the text "null", so the
                // contains checks below never meet a null.
                String path = r.getPath(), cookie = String.valueOf(r.getHeader("Cookie"));
                // The reel link submitted by the test carries the query "?igsh=x". The request
                // that reaches this branch must use the /p/ path with the same shortcode and this
                // fixed query instead.
                if (path.equals("/p/Cx_1-a/?__a=1&__d=dis") && cookie.contains("sessionid")) {
                    return new MockResponse().setBody(INSTA);
                }
                if (path.equals("/pin/77/")) return new MockResponse().setBody(PIN);
                // A pin.it short link's path, redirected to its pin.
                if (path.equals("/3xYz")) return new MockResponse().setResponseCode(301).setHeader("Location", "/pin/77/");
                // The m.facebook.com link in the first test arrives with this same path, so the
                // mobile host is handled like the www one.
                if (path.equals("/watch/?v=42") && cookie.contains("c_user=7")) return new MockResponse().setBody(FB);
                // The 300 ms header delay keeps this request in flight while the test destroys the
                // activity.
                if (path.equals("/watch/?v=43")) return new MockResponse().setBody(FB).setHeadersDelay(300, TimeUnit.MILLISECONDS);
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static List<String> rows(MainActivity a) {
        // Waits for at least one row, then reads the rows again so the returned list holds the
        // finished set.
        TestSupport.waitFor(() -> !TestSupport.rows(a).isEmpty());
        return TestSupport.rows(a);
    }

    private static AlertDialog loginPopup(MainActivity a, String link) {
        TestSupport.download(a, link);
        // Polls until the newest dialog is an AlertDialog, since the answer arrives on another
        // thread.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String texts(Dialog d) {
        List<String> texts = new ArrayList<>();
        // Gathers every text in the dialog's window view tree into one string, used both for the
        // check and as the failure message.
        TestSupport.texts(d.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    @Test
    public void facebookShowsHdAndSd() {
        CookieManager.getInstance().setCookie("https://www.facebook.com", "c_user=7");
        MainActivity a = TestSupport.startMain();
        TestSupport.download(a, "https://m.facebook.com/watch/?v=42");
        TestSupport.assertRows(rows(a), "Cats & dogs", "HD", "SD");
    }

    @Test
    public void instagramShowsOneRowPerSize() {
        CookieManager.getInstance().setCookie("https://www.instagram.com", "ds_user_id=5");
        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=abc");
        MainActivity a = TestSupport.startMain();
        TestSupport.download(a, "https://www.instagram.com/reel/Cx_1-a/?igsh=x");
        TestSupport.assertRows(rows(a), "Reel caption", "HD", "SD");
    }

    @Test
    public void pinterestShortLinkShowsMp4s() {
        MainActivity a = TestSupport.startMain();
        TestSupport.download(a, "https://pin.it/3xYz");
        TestSupport.assertRows(rows(a), "A pin", "HD", "SD");
    }

    @Test
    public void facebookWithoutSessionLogsInAndFetchesAgain() {
        MainActivity a = TestSupport.startMain();
        AlertDialog popup = loginPopup(a, "https://www.facebook.com/watch/?v=42");
        assertTrue(texts(popup), texts(popup).contains("Please log in to Facebook"));
        // The positive button starts LoginAllActivity for a result, with the "facebook" type extra
        // checked below.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginAllActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("facebook", login.getStringExtra("type"));

        // The cookie is set before the result is delivered, so the fetch that follows RESULT_OK
        // carries c_user=7 and gets the Facebook page.
        CookieManager.getInstance().setCookie("https://www.facebook.com", "c_user=7");
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        TestSupport.assertRows(rows(a), "Cats & dogs", "HD", "SD");
    }

    @Test
    public void instagramWithoutSessionNamesInstagram() {
        CookieManager.getInstance().setCookie("https://www.instagram.com", "ds_user_id=5");
        // Only ds_user_id is set and sessionid is missing, so the fetch gets a 404 and the app
        // asks for an Instagram login.
        AlertDialog popup = loginPopup(TestSupport.startMain(), "https://www.instagram.com/p/Cx_1-a/");
        assertTrue(texts(popup), texts(popup).contains("Please log in to Instagram"));
    }

    @Test
    public void anAnswerAfterTheAppIsClosedIsDropped() throws InterruptedException {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception on any thread is collected instead of ending the run. The
        // previous handler is put back in finally so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            CookieManager.getInstance().setCookie("https://www.facebook.com", "c_user=7");
            ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
            // Waits until the app's config client exists before submitting the link.
            TestSupport.waitFor(() -> AdsManager.getInstance().getClient() != null);
            TestSupport.download(app.get(), "https://m.facebook.com/watch/?v=43");
            // Destroys the activity while the delayed response for v=43 is still pending.
            app.pause().stop().destroy();
            // First waits for the fetch client's dispatcher to report no running calls. The extra
            // 200 ms gives any callback posted after the call time to run before the check that
            // nothing crashed.
            TestSupport.waitFor(() -> JsonFetch.INSTANCE.getClient().dispatcher().runningCallsCount() == 0);
            Thread.sleep(200);
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void siteErrorIsToasted() {
        MainActivity a = TestSupport.startMain();
        // No rule matches /pin/404/, so the server answers 404 and the toast includes that status
        // code.
        TestSupport.download(a, "https://www.pinterest.com/pin/404/");
        TestSupport.waitFor(() -> TestSupport.lastToast() != null);
        assertEquals("Video not found (404)", TestSupport.lastToast());
    }
}
