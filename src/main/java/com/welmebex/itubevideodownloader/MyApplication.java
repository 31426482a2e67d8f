/*
 * Sets the ad and download library's static settings, namely the ad delays in milliseconds,
 * storage folder, log tag, preference name and this package as application ID. It then constructs
 * the AdsManager, so each value is in place before it is created.
 */
package com.welmebex.itubevideodownloader;

import android.app.Application;

import com.tortatia.mutils.AdsManager;
import com.tortatia.mutils.Constants;

public class MyApplication extends Application {
    private static AdsManager adsManager;
    
    @Override
    public void onCreate() {
        super.onCreate();
        Constants.DELAY_OPEN_ADS = 1000L;
        Constants.DELAY_FULL_ADS = 1200L;
        Constants.tag_data = "clientConfigv100";
        Constants.VIDEO_AUDIO_PATH="TubeMaster";
        Constants.log_tag="adsdk";
        AdsManager.DEBUG = false;
        AdsManager.PREFERENCE_NAME = "adsserver";
        AdsManager.APPLICATION_ID = getPackageName();
        
        adsManager = new AdsManager(this);
    }
}
