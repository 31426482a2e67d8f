/*
 * Exercises the in-app browser screens and the login screen under Robolectric, against a
 * MockWebServer set up through TestSupport.backend. Most tests reach the WebViewClient that the
 * activity installed through the WebView's shadow and call its callbacks (onLoadResource,
 * shouldOverrideUrlLoading, onPageFinished) directly instead of loading real pages. After each
 * callback the main looper is idled so posted work runs. Only then do the tests check button
 * visibility, the latest dialog, the last toast or the activity result.
 */
package com.welmebex.itubevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import us.shandian.giga.ui.DownloadActivity;

/** The in-app browsers and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Created fresh in setUp for every test and shut down in tearDown, so no responses or recorded
     * requests carry over between tests.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matches the path exactly, so only this one path gets the eleven-byte body. Every
                // other request, whatever its path or query, falls through to the JSON below.
                if (request.getPath().equals("/v.mp4")) return new MockResponse().setBody("video bytes");
                // The JSON is written with single quotes to keep the literal readable, then turned
                // into valid JSON by replacing each single quote with a double quote. It has one
                // format URL and the title "Yt".
                return new MockResponse().setBody(("{'playabilityStatus':{'status':'OK'},'streamingData':{'formats':"
                        + "[{'url':'https://v/1.mp4'}]},'videoDetails':{'title':'Yt','thumbnail':{'thumbnails':[{'url':'t'}]}}}")
                        .replace('\'', '"'));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Sends the intent with exactly one string extra and runs the activity through setup (create,
     * start, resume) before returning the live instance.
     */
    private static <T extends Activity> T start(Class<T> type, String extra, String value) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(extra, value)).setup().get();
    }

    private static WebViewClient client(WebView webView) {
        // Reads the client back from the Robolectric shadow, which records whatever client the
        // activity set on the WebView.
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * Loads url first so the WebView's own URL becomes that page, then reports a resource load for
     * it. Idling one second of virtual time also runs any delayed visibility change before the
     * button's state is read.
     */
    private static int fab(WebView webView, View button, String url) {
        webView.loadUrl(url);
        client(webView).onLoadResource(webView, url);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return button.getVisibility();
    }

    @Test
    public void youtubeFabOnWatchPagesOffersTwoRows() {
        TestSupport.startMain();
        YtubeActivity activity = Robolectric.buildActivity(YtubeActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        View fab = activity.findViewById(R.id.btnDownload);
        String watch = "https://m.youtube.com/watch?v=dQw4w9WgXcQ";
        client(webView).onLoadResource(new WebView(activity), watch); // no page URL committed yet
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(fab.getVisibility() == View.VISIBLE);
        // On a committed watch page the button becomes visible, and after moving to the site's
        // home page it is hidden again.
        assertEquals(View.VISIBLE, fab(webView, fab, watch));
        assertFalse(fab(webView, fab, "https://m.youtube.com/") == View.VISIBLE);
        // The WebView is back on a watch page before the click, so the click acts on the watch
        // URL.
        webView.loadUrl(watch);
        fab.performClick();
        // The dialog shows only after the backend answer is parsed, so the test polls instead of
        // idling once. The expected rows are the title "Yt" followed by the HD and SD rows.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(R.id.custom);
        List<String> rows = TestSupport.rows((RecyclerView) custom.getChildAt(0));
        TestSupport.assertRows(rows, "Yt", activity.getString(R.string.hd_high_quality), activity.getString(R.string.sd_low_quality));

        // The menu item opens the downloads screen rather than acting inside the browser.
        shadowOf(activity).clickMenuItem(R.id.menu_browser_file);
        assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browserLoadsOnlyFacebookAndInstagram() {
        BrowserActivity activity = start(BrowserActivity.class, "download_type", "facebook");
        WebView webView = activity.findViewById(R.id.webView);
        // A false return lets the WebView load the page itself.
        assertFalse(client(webView).shouldOverrideUrlLoading(webView, "https://m.facebook.com/watch"));
        assertFalse(client(webView).shouldOverrideUrlLoading(webView, "https://instagram.com/"));
        // "notfacebook.com" contains "facebook.com" as a substring, so this case shows the host
        // check is stricter than a plain substring match. The rejected URL is overridden and
        // toasted.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, "https://notfacebook.com/"));
        assertEquals("Not support this url!!!", TestSupport.lastToast());
    }

    @Test
    public void mp4GoesThroughAdToDialogAndDownloads() {
        BrowserActivity activity = start(BrowserActivity.class, "download_type", "facebook");
        WebView webView = activity.findViewById(R.id.webView);
        // A Facebook page load is reported before getData; the dialog title checked below starts
        // with "Facebook video".
        client(webView).onLoadResource(webView, "https://m.facebook.com/");
        // Handing getData a direct mp4 URL first shows the ad dialog. The download dialog fragment
        // appears only after that dialog is dismissed and the looper idled.
        activity.getData(server.url("/v.mp4").toString());
        assertEquals("Ad (stand-in interstitial)",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();

        // The download dialog is found by its fragment tag; requireView throws if the fragment has
        // no view yet.
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("downloadOtherDialog").requireView();
        String title = ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString();
        assertTrue(title, title.startsWith("Facebook video"));
        dialog.findViewById(R.id.btn_download_other).performClick();
        // The saved file is named from the dialog title plus ".mp4". The wait ends when its length
        // equals the eleven bytes the server sends for /v.mp4.
        File file = new File(Utils.getDownloadFolder(activity), title + ".mp4");
        TestSupport.waitFor(() -> file.length() == "video bytes".length());
    }

    @Test
    public void blobUrlToasts() {
        BrowserActivity activity = start(BrowserActivity.class, "download_type", "instagram");
        // A blob: URL gives the "Can not get data" toast instead of any dialog.
        activity.getData("blob:https://m.instagram.com/1");
        assertEquals("Can not get data", TestSupport.lastToast());
    }

    /**
     * Returns true only when the login screen both finishes and sets RESULT_OK after a
     * page-finished event on the site's home page, with the given cookie set for that page.
     */
    private static boolean loggedIn(String type, String cookie) {
        LoginAllActivity activity = start(LoginAllActivity.class, "type", type);
        WebView webView = activity.findViewById(R.id.webView);
        String page = "https://www." + type + ".com/";
        // Cookies set by an earlier call in the same test are still present on the next call. That
        // is why the second Instagram call sees both cookies.
        CookieManager.getInstance().setCookie(page, cookie);
        client(webView).onPageFinished(webView, page);
        return activity.isFinishing() && shadowOf(activity).getResultCode() == Activity.RESULT_OK;
    }

    @Test
    public void facebookLoginFinishesWithCUser() {
        // A Facebook cookie without c_user does not count as logged in; c_user alone does.
        assertFalse(loggedIn("facebook", "datr=1"));
        assertTrue(loggedIn("facebook", "c_user=42"));
    }

    @Test
    public void instagramLoginNeedsBothCookies() {
        assertFalse(loggedIn("instagram", "ds_user_id=42"));
        assertTrue(loggedIn("instagram", "sessionid=s1")); // ds_user_id stays
    }
}
