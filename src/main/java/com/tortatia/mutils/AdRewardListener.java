/*
 * Told when a rewarded ad has finished, or that no ad is available.
 */
package com.tortatia.mutils;

public interface AdRewardListener {
    void onRewarded();

    void onAdNotAvailable();
}
