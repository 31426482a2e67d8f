/*
 * Tests MainActivity's startup against a config served by the backend: the home tiles, the
 * settings page, the update alert, the fallback when no config is served, settings navigation,
 * notifications, the home grid, pasting and double-back exit. Each test starts its own server and
 * main screen through start, and stop shuts the server down afterwards. Config variants come from
 * TestSupport.CONFIG by replacing the is_accept or current_build field as text.
 */
package com.welmebex.itubevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.AdsManager;
import com.tortatia.mutils.Constants;
import com.tortatia.mutils.NotificationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import us.shandian.giga.ui.DownloadActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Assigned only in start, so stop needs every test to have called start.
     */
    private MockWebServer server;

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Starts a backend that serves the given config text, then the main screen. start(null) is
     * used for the case where no config is served.
     */
    private MainActivity start(String config) throws Exception {
        server = TestSupport.backend(config, null);
        return TestSupport.startMain();
    }

    private static int tiles(MainActivity activity) {
        // Counts the tiles the home page's grid adapter offers.
        return TestSupport.page(activity, HomeFragment.class).binding.gridView.getAdapter().getCount();
    }

    private static GridView settingsGrid(MainActivity activity) {
        return TestSupport.page(activity, NewSettingFragment.class).getView().findViewById(R.id.grid_setting);
    }

    private static String updateButton(MainActivity activity) {
        return ((Button) activity.findViewById(R.id.btn_update_app)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickOk() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsHomeThenSettingsPage() throws Exception {
        MainActivity activity = start(TestSupport.CONFIG);
        HomeFragment home = TestSupport.page(activity, HomeFragment.class);
        // The full config with is_accept true gives eight tiles.
        assertEquals(8, tiles(activity));
        List<String> texts = new ArrayList<>();
        TestSupport.texts(home.binding.getRoot(), texts);
        // Besides the site tiles, the home page must show the banner text.
        assertTrue(texts.toString(), texts.contains("Youtube") && texts.contains("Pinterest") && texts.contains("Ad (stand-in banner)"));
        assertTrue(home.binding.etUrl.isShown() && home.binding.btnDownload.isShown());

        activity.findViewById(R.id.btn_setting).performClick();
        // The settings button moves the pager to page 1, the settings page.
        assertEquals(1, ((CustomViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(4, settingsGrid(activity).getAdapter().getCount());
        // The update button shows the app version when the config's build is not newer.
        assertEquals("App version 1.0", updateButton(activity));
    }

    @Test
    public void configWithoutAcceptShowsFiveTiles() throws Exception {
        // With is_accept false only five tiles are offered.
        assertEquals(5, tiles(start(TestSupport.CONFIG.replace("\"is_accept\":true", "\"is_accept\":false"))));
    }

    @Test
    public void newerBuildShowsUpdateAlertAndButton() throws Exception {
        // Raising current_build from 1 to 5 shows the update alert, and the button text changes to
        // the update prompt.
        MainActivity activity = start(TestSupport.CONFIG.replace("\"current_build\":1", "\"current_build\":5"));
        assertTrue(dialog().isShowing());
        assertEquals("New version, Update now!", updateButton(activity));
    }

    @Test
    public void backendDownUsesKeptConfigElseDefault() throws Exception {
        MainActivity activity = start(null);
        // With no config served and none stored, the client's data has is_accept false, so five
        // tiles show.
        assertFalse(AdsManager.getInstance().getClient().data.is_accept);
        assertEquals(5, tiles(activity));
        // Shuts down the first server before start replaces the field, because stop only shuts the
        // latest one.
        server.shutdown();

        // A config stored under Constants.tag_data is used when the backend gives none, which
        // brings back the eight tiles.
        RuntimeEnvironment.getApplication().getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit().putString(Constants.tag_data, TestSupport.CONFIG).commit();
        assertEquals(8, tiles(start(null)));
    }

    @Test
    public void settingsItemsStartTheirScreens() throws Exception {
        MainActivity activity = start(TestSupport.CONFIG);
        GridView grid = settingsGrid(activity);
        // The first three settings positions, in order, open these screens; the grid has four
        // items in all.
        Class<?>[] screens = {PurchaseActivity.class, DownloadActivity.class, NotificationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // With premium stored, position 0 starts nothing and shows the already-purchased toast
        // instead.
        activity.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putInt("premium", 1).commit();
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.message_already_purchased), TestSupport.lastToast());
    }

    @Test
    public void notificationsListTheConfigOnes() throws Exception {
        start(TestSupport.CONFIG);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_notification);
        // Each list item joins a notification's title and body with a newline.
        assertEquals("Hello\nFirst news", list.getAdapter().getItem(0));
    }

    @Test
    public void youtubeTileOpensBrowserAfterDialog() throws Exception {
        MainActivity activity = start(TestSupport.CONFIG);
        // Tile 0 shows a dialog, and OK then starts the YouTube browser. Tile 1 tries the Facebook
        // app after its dialog and, when no app is found, shows a toast naming it.
        TestSupport.page(activity, HomeFragment.class).binding.gridView.performItemClick(null, 0, 0);
        clickOk();
        assertEquals(YtubeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestSupport.page(activity, HomeFragment.class).binding.gridView.performItemClick(null, 1, 0);
        clickOk();
        assertEquals(activity.getString(R.string.cannot_find_app, "Facebook"), TestSupport.lastToast());
    }

    @Test
    public void pasteTakesSupportedLinksOnly() throws Exception {
        MainActivity activity = start(TestSupport.CONFIG);
        HomeFragment home = TestSupport.page(activity, HomeFragment.class);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A supported link from the clipboard is pasted into the field. Plain text like "hello"
        // leaves the field unchanged and shows the invalid_url toast.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://vimeo.com/76979871"));
        home.binding.btnPaste.performClick();
        assertEquals("https://vimeo.com/76979871", home.binding.etUrl.getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "hello"));
        home.binding.btnPaste.performClick();
        assertEquals("https://vimeo.com/76979871", home.binding.etUrl.getText().toString());
        assertEquals(activity.getString(R.string.invalid_url), TestSupport.lastToast());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity activity = start(TestSupport.CONFIG);
        // The first back press leaves the activity open; only a second press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
