/*
 * Result of placing a banner: loaded, failed, or no ad to show.
 */
package com.tortatia.mutils;

public interface AdViewListener {
    void onAdLoaded();

    void onAdFailed();

    void onNoAds();
}
