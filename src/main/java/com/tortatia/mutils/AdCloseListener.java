/*
 * Told when a full-screen ad closes, or that no ad was shown.
 */
package com.tortatia.mutils;

public interface AdCloseListener {
    void onAdClose();

    void onNoAd();
}
