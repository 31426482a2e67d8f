/*
 * Tests the purchase screen: buying premium through a replaceable store, restoring, the rewarded
 * downloads and Google sign-in. The backend records each request body by path and always answers
 * "ok", so tests can assert on exactly what the app reported. BillingClient.store is a static hook
 * whose pay method answers the purchases listener. The default is saved in a field, and tearDown
 * puts it back so a test's replacement store does not leak into other tests. Outcomes are read
 * from the AdsManager shared preferences.
 */
package com.welmebex.itubevideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tortatia.mutils.AdsManager;
import com.tortatia.mutils.Utils;
import com.welmebex.itubevideodownloader.databinding.ActivityPurchaseBinding;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** PurchaseActivity: buying premium, restoring, the rewarded downloads, Google sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Keeps the default store so tearDown can restore it after a test assigns its own.
     */
    private final BillingClient.Store unpaid = BillingClient.store;
    /** The bodies the backend got, by path. */
    private final Map<String, String> posts = new ConcurrentHashMap<>();
    private MockWebServer server;
    private PurchaseActivity activity;
    private ActivityPurchaseBinding binding;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A later request to the same path overwrites the earlier body. The map is
                // concurrent because dispatch runs on the server's threads while the test thread
                // reads it.
                posts.put(request.getPath(), request.getBody().readUtf8());
                return new MockResponse().setBody("ok");
            }
        });
        // The main screen is started before the purchase screen is built and set up.
        TestSupport.startMain();
        activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // The screen's root layout is the first child of the content frame, and binding it gives
        // typed access to its views.
        binding = ActivityPurchaseBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        prefs = activity.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        BillingClient.store = unpaid;
        server.shutdown();
    }

    @Test
    public void buyingWithTheUnpaidStoreFails() {
        // The default store makes the purchase fail, which gives the failure toast and leaves
        // premium off.
        binding.btnPurchase.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.message_purchased_failed), TestSupport.lastToast());
        assertFalse(Utils.isPurchasedPremiumVersion(activity));
    }

    @Test
    public void aPaidPurchaseMakesPremiumAndIsReported() {
        // The replacement store answers at once with an OK result and one purchase. Its JSON
        // copies the requested product ID and carries a token, an order ID, a quantity, a time and
        // purchase state 0.
        BillingClient.store = new BillingClient.Store() {
            @Override
            public void pay(ProductDetails product, PurchasesUpdatedListener listener) {
                try {
                    Purchase purchase = new Purchase("{\"productId\":\"" + product.getProductId() + "\","
                            + "\"purchaseToken\":\"tok-1\",\"orderId\":\"GPA.1\",\"quantity\":1,"
                            + "\"purchaseTime\":1700000000000,\"purchaseState\":0}", "sig");
                    listener.onPurchasesUpdated(BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                            Collections.singletonList(purchase));
                } catch (JSONException e) {
                    // Turns a parse failure of the purchase JSON into a test failure.
                    throw new AssertionError(e);
                }
            }
        };
        // The stored email is what the purchase report below sends as its email field.
        prefs.edit().putString("email_gg", "buyer@example.com").commit(); // signed in on an earlier visit

        binding.btnPurchase.performClick();
        // Both reports are sent off the main thread, so the test waits until each path has been
        // recorded.
        TestSupport.waitFor(() -> posts.containsKey("/api/orders") && posts.containsKey("/api/purchase"));

        assertEquals(activity.getString(R.string.restart_take_effect), TestSupport.lastToast());
        assertEquals(1, prefs.getInt("premium", 0));
        assertTrue(Utils.isPurchasedPremiumVersion(activity));
        assertEquals("buyer@example.com", prefs.getString("premium_email", null));
        String pkg = activity.getPackageName();
        // The order report is form-encoded, and the purchase's purchaseTime field is sent as
        // purchaseTimeMillis.
        assertEquals("packageId=" + pkg + "&productId=premium&purchaseToken=tok-1&orderId=GPA.1&quantity=1"
                + "&purchaseTimeMillis=1700000000000", posts.get("/api/orders"));
        // The '@' in the email is URL-encoded as %40, and the product is sent as item=premium.
        assertEquals("packageId=" + pkg + "&item=premium&email=buyer%40example.com", posts.get("/api/purchase"));
        assertEquals("buyer@example.com", prefs.getString("email_gg", null));
    }

    @Test
    public void restoringWithNothingOwnedSaysSo() {
        // Restore first asks for confirmation. After OK it finds nothing owned, shows the
        // restore_nothing toast and leaves premium off.
        binding.btnRestore.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.restore_nothing), TestSupport.lastToast());
        assertFalse(Utils.isPurchasedPremiumVersion(activity));
    }

    @Test
    public void theRewardGivesTwoDownloads() {
        // A user without premium sees the reward button when the screen opens.
        assertEquals(View.VISIBLE, binding.btnReward.getVisibility());

        binding.btnReward.performClick();
        ShadowLooper.idleMainLooper();
        // The watch button in the reward dialog opens an ad dialog. Dismissing that dialog is what
        // grants the reward.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_watch_ads).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().dismiss(); // the stand-in rewarded ad, closed
        ShadowLooper.idleMainLooper();

        // The reward stores two downloads, hides the reward button and shows the new count on the
        // counter.
        assertEquals(2, prefs.getInt("luot", -1));
        assertEquals(View.GONE, binding.btnReward.getVisibility());
        assertEquals(activity.getString(R.string.number_download, 2), binding.btnCount.getText().toString());
    }

    @Test
    public void signInShowsTheAccountAndLogoutTurnsItBack() {
        signIn("user@example.com");

        assertEquals(View.VISIBLE, binding.rlLogin.getVisibility());
        assertEquals("user@example.com", binding.email.getText().toString());
        assertEquals(View.GONE, binding.btnSignin.getVisibility());
        assertEquals("user@example.com", prefs.getString("email_gg", null));

        // Logout finishes asynchronously, so the test waits for the sign-in button. The account
        // row then becomes INVISIBLE rather than GONE.
        binding.btnLogout.performClick();
        TestSupport.waitFor(() -> binding.btnSignin.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, binding.rlLogin.getVisibility());
    }

    /** Presses the Google sign-in button and answers with an account whose ID token carries email. */
    private void signIn(String email) {
        // The sign-in button's first child is the clickable view that starts the sign-in activity
        // for a result.
        binding.btnSignin.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Builds a JWT-shaped ID token: header and payload encoded as unpadded URL-safe Base64 and
        // joined by dots with a fixed signature part. The payload carries the email.
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8)) + ".sig";
        // The account carries the token built above and the same email.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", idToken, email, null, null, null, null,
                0L, "1", Collections.emptySet());
        // The account goes back under the "googleSignInAccount" extra, and the wait ends once the
        // screen shows the signed-in row.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        TestSupport.waitFor(() -> binding.rlLogin.getVisibility() == View.VISIBLE);
    }
}
