/*
 * Shows full-screen, banner and rewarded ads through StandInAds, and holds the client config that
 * MainLoadingActivity sets. Every show method first checks StandInAds.fill; when it is false, the
 * listener's no-ad method is called at once. The constructor stores itself as the instance that
 * getInstance returns, so getInstance gives null until one has been made. Each full-screen close
 * stamps lastFullAds, and isHaveFullAds compares that stamp with Constants.DELAY_FULL_ADS to space
 * ads out.
 */
package com.tortatia.mutils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import standin.ads.StandInAds;

/**
 * Holds the client config and shows the ads, through the stand-in ad network. The application makes
 * the one instance at start.
 */
public class AdsManager {
    public static boolean DEBUG = false;
    public static String PREFERENCE_NAME = "ads";
    public static String APPLICATION_ID = "";

    private static AdsManager instance;

    private final Context context;
    private ClientConfig client;
    /** When the last full-screen ad closed; the next waits Constants.DELAY_FULL_ADS. */
    private long lastFullAds;
    /** Billing is connected once per application start. */
    boolean billingStarted;

    public AdsManager(Context context) {
        // Keeps the application context, so the statically held instance doesn't hold on to an
        // activity.
        this.context = context.getApplicationContext();
        instance = this;
    }

    public static AdsManager getInstance() {
        return instance;
    }

    public ClientConfig getClient() {
        return client;
    }

    void setClient(ClientConfig client) {
        this.client = client;
    }

    public boolean isHaveFullAds() {
        // Example: with DELAY_FULL_ADS 1000 and an ad closed 600 ms ago, this is false for 400 ms
        // more. lastFullAds starts at 0, so the first ad is not held back.
        return StandInAds.fill && System.currentTimeMillis() - lastFullAds >= Constants.DELAY_FULL_ADS;
    }

    void showFullAds(Activity activity, String kind, AdCloseListener listener) {
        if (!StandInAds.fill) {
            listener.onNoAd();
            return;
        }
        StandInAds.show(activity, kind, () -> {
            // The stamp is taken on close, not on show, so the gap is counted from when the ad
            // left the screen.
            lastFullAds = System.currentTimeMillis();
            listener.onAdClose();
        });
    }

    void showBanner(ViewGroup bannerView, AdViewListener listener) {
        if (!StandInAds.fill) {
            listener.onNoAds();
            return;
        }
        bannerView.removeAllViews();
        bannerView.addView(StandInAds.banner(context));
        listener.onAdLoaded();
    }

    public void showRewardVideoAds(Activity activity, AdRewardListener listener) {
        if (!StandInAds.fill) {
            listener.onAdNotAvailable();
            return;
        }
        StandInAds.show(activity, "rewarded ad", listener::onRewarded);
    }
}
