package com.tortatia.mutils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ggteam.itubemaster.videosdownloadersapp.R;

/**
 * Base of the app's screens: knows whether it is visible, shows full-screen ads, an app-open ad when
 * the app comes back to the foreground, and the restore-purchase dialog.
 */
public class AdOverlayActivity extends AppCompatActivity {
    /** Activities between onStart and onStop; 0 means the app is in the background. */
    private static int startedActivities;
    private static boolean returnedFromBackground;

    protected boolean activityVisible;

    protected boolean isShowOpenAds() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedActivities++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedActivities--;
        if (startedActivities == 0) {
            returnedFromBackground = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        if (returnedFromBackground && isShowOpenAds()) {
            returnedFromBackground = false;
            new Handler(Looper.getMainLooper()).postDelayed(this::showOpenAds, Constants.DELAY_OPEN_ADS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    /**
     * Not while the screen is hidden, nor while one of its dialogs has set showAdData to 1.
     */
    private void showOpenAds() {
        Integer showAdData = new ViewModelProvider(this).get(NotifyViewModel.class).showAdData.getValue();
        if (activityVisible && (showAdData == null || showAdData == 0)) {
            AdsManager.getInstance().showFullAds(this, "app-open ad", new AdCloseListener() {
                @Override
                public void onAdClose() {
                }

                @Override
                public void onNoAd() {
                }
            });
        }
    }

    public void showInterstitialAds(AdCloseListener listener) {
        if (AdsManager.getInstance().isHaveFullAds()) {
            AdsManager.getInstance().showFullAds(this, "interstitial", listener);
        } else {
            listener.onNoAd();
        }
    }

    /**
     * Asks to restore, then tells whether a purchase was restored: PurchaseUtils answers once per
     * kind of product, so "nothing" waits for both answers.
     */
    public void showDialogRestore(boolean cancelable) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.restore_title)
                .setPositiveButton(R.string.restore_title, (dialog, which) -> {
                    int[] answers = {0};
                    boolean[] told = {false};
                    PurchaseUtils.getSharedInstance().restorePremium(this, restored -> runOnUiThread(() -> {
                        answers[0]++;
                        if (!told[0] && (restored || answers[0] == 2)) {
                            told[0] = true;
                            Toast.makeText(this, restored ? R.string.restore_success : R.string.restore_nothing,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(cancelable)
                .show();
    }
}
