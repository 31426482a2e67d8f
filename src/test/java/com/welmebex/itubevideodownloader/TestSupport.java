/*
 * Drives the app under Robolectric against a local MockWebServer: backend starts a server and
 * rewrites every public Constants field whose name ends in _URL to point at it, startMain launches
 * MainActivity and waits for the config round trip, and download, rows and texts type a link,
 * press Download and read back what the result list shows. The server address written into
 * Constants is static state shared with the app, so backend has to run before startMain if the app
 * is to reach the server. Every wait goes through waitFor, which runs queued main-looper work
 * between its checks.
 */
package com.welmebex.itubevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatia.mutils.AdsManager;
import com.tortatia.mutils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Shared by the tests: a MockWebServer backend, the app's start, waiting, reading the screen. */
public final class TestSupport {
    /**
     * Default /api/config body: accepted, not premium, notifications on, build 1, and a single
     * notification.
     */
    public static final String CONFIG = "{\"data\":{\"is_accept\":true,\"is_premium\":false,\"is_noti\":true,"
            + "\"current_build\":1,\"notifications\":[{\"title\":\"Hello\",\"message\":\"First news\"}]}}";

    private TestSupport() {
    }

    /** Points every endpoint setting (Constants.*_URL) at base. */
    public static void pointAt(String base) throws IllegalAccessException {
        // getFields yields only public fields; set(null, …) writes each one as a static and throws
        // IllegalAccessException for a final one.
        for (Field field : Constants.class.getFields()) {
            if (field.getName().endsWith("_URL")) field.set(null, base);
        }
    }

    /** A server answering /api/config with config (null: 500) and everything else with sites (null: 404). */
    public static MockWebServer backend(String config, Dispatcher sites) throws IOException, IllegalAccessException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // getPath includes any query string, so this prefix test also matches
                // /api/config?x=1.
                if (request.getPath().startsWith("/api/config")) {
                    return config == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(config);
                }
                return sites == null ? new MockResponse().setResponseCode(404) : sites.dispatch(request);
            }
        });
        server.start();
        String base = server.url("/").toString();
        // server.url("/") ends in a slash, e.g. a base ending in :40000/ becomes one ending in
        // :40000. Only that last character is dropped before the base goes into every _URL field.
        pointAt(base.substring(0, base.length() - 1));
        return server;
    }

    public static MockWebServer backend(Dispatcher sites) throws IOException, IllegalAccessException {
        return backend(CONFIG, sites);
    }

    /** Starts the app's main screen and waits until its config is in. */
    public static MainActivity startMain() {
        // setup() takes the activity through create, start and resume before the wait begins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-null ad client is the only readiness test here; if it stays null, startMain fails
        // with the 10 s timeout.
        waitFor(() -> AdsManager.getInstance().getClient() != null);
        return activity;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the tasks already queued on the main looper, such as callbacks posted by
            // background work, so the check below can see their effects.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The short sleep gives background threads, such as the server's, time to deliver
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // isInstance also accepts subclasses, and the first match in the manager's list wins.
            // Only the activity's own fragments are searched, not their child fragments.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Types the link into the home page's field and presses Download. */
    public static void download(MainActivity activity, String link) {
        HomeFragment home = page(activity, HomeFragment.class);
        home.binding.etUrl.setText(link);
        home.binding.btnDownload.performClick();
        // A single idle runs only the work that is already queued; an answer from the server that
        // arrives later still needs waitFor.
        ShadowLooper.idleMainLooper();
    }

    /** The texts of each result row of the list, laid out first: "title | quality | button". */
    public static List<String> rows(RecyclerView list) {
        // The width is exactly 1080 px, and the unspecified height lets the list measure to
        // whatever height its items ask for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A RecyclerView has child views only after layout, so reading it without measure and
        // layout gives no rows.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            // For example, the texts Clip, 720p and Download become "Clip | 720p | Download".
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /** One row per quality, each starting with the title and then its quality. */
    public static void assertRows(List<String> rows, String title, String... qualities) {
        // The row count must equal the number of qualities; on failure the message prints every
        // row.
        assertEquals(rows.toString(), qualities.length, rows.size());
        for (int i = 0; i < qualities.length; i++) {
            // Order matters, and the trailing " | " requires a third text. With title Clip and
            // qualities 720p and 360p, row 0 must start "Clip | 720p | " and row 1 must start
            // "Clip | 360p | ".
            assertTrue(rows.get(i), rows.get(i).startsWith(title + " | " + qualities[i] + " | "));
        }
    }

    public static List<String> rows(MainActivity activity) {
        return rows(page(activity, HomeFragment.class).binding.recycleView);
    }

    /** Every text shown under view, in order. */
    public static void texts(View view, List<String> out) {
        // A view that is GONE or INVISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their labels count, while empty texts are left out. Each view
        // is added before its children, which gives depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
