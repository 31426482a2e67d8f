/*
 * Checks a home-page result row's download button end to end. setUp serves a player JSON with a
 * 360 and a 720 format whose URLs point back at the server's /media/ paths, which answer with
 * eleven bytes. It submits a YouTube watch link and waits for the two rows, row 0 for HD and row 1
 * for SD. Each test then presses a row and checks the saved file, the downloads screen, or the HD
 * gate that either opens PurchaseActivity or spends one download from the "luot" preference.
 */
package com.welmebex.itubevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.AdsManager;
import com.tortatia.mutils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import us.shandian.giga.ui.DownloadActivity;

/** A result row's button: the stream saved into the download folder, and YouTube HD's gate. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private MockWebServer server;
    private MainActivity activity;
    private File saved;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/media/")) return new MockResponse().setBody("video bytes");
                // Both format URLs are built from the server itself, so the download requests come
                // back to this dispatcher. The server field is already assigned by the time any
                // request is dispatched.
                String hd = server.url("/media/720.mp4").toString();
                String sd = server.url("/media/360.mp4").toString();
                return new MockResponse().setBody("{\"playabilityStatus\":{\"status\":\"OK\"},\"streamingData\":{\"formats\":["
                        + "{\"url\":\"" + sd + "\",\"height\":360},{\"url\":\"" + hd + "\",\"height\":720}]},"
                        + "\"videoDetails\":{\"title\":\"Yt: video\",\"thumbnail\":{\"thumbnails\":[{\"url\":\"" + sd + "\"}]}}}");
            }
        });
        activity = TestSupport.startMain();
        TestSupport.download(activity, "https://www.youtube.com/watch?v=dQw4w9WgXcQ");
        TestSupport.waitFor(() -> TestSupport.rows(activity).size() == 2);
        // The title "Yt: video" becomes the file name "Yt_ video", so the colon is replaced with
        // an underscore.
        saved = new File(Utils.getDownloadFolder(activity), "Yt_ video.mp4");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void press(int row) {
        // Reaches the home page's result list through its binding and clicks the download button
        // inside the child view at the given position.
        RecyclerView list = TestSupport.page(activity, HomeFragment.class).binding.recycleView;
        TestSupport.rows(list);
        list.getChildAt(row).findViewById(R.id.btnDownload).performClick();
    }

    private int downloadsLeft() {
        // The default of -1 tells a missing key apart from a stored count of zero.
        return activity.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE).getInt("luot", -1);
    }

    @Test
    public void sdRowSavesTheStreamAndTheDownloadsListShowsIt() {
        press(1);
        TestSupport.waitFor(() -> activity.getString(R.string.download_saved, saved.getName()).equals(TestSupport.lastToast()));
        // Eleven is the length of "video bytes", the whole body served for /media/ paths.
        assertEquals(11, saved.length());

        // The downloads screen's content root holds a ListView; its first item's text must name
        // the file just saved.
        ListView list = (ListView) ((android.view.ViewGroup) Robolectric.buildActivity(DownloadActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).contains(saved.getName()));
    }

    @Test
    public void hdRowNeedsPremiumOrADownloadLeft() {
        // With no premium and no stored downloads left, the HD row opens the purchase screen and
        // saves nothing.
        press(0);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(saved.exists());

        // commit writes synchronously, so the next press already sees one download left.
        activity.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putInt("luot", 1).commit();
        press(0);
        TestSupport.waitFor(saved::exists);
        // The single stored download is spent (1 becomes 0), and no purchase screen opens this
        // time.
        assertEquals(0, downloadsLeft());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
