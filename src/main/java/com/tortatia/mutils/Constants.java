package com.tortatia.mutils;

/**
 * Library settings. The application may assign any of them at start, before AdsManager is made;
 * every endpoint is one of them, with the real host as its default.
 */
public class Constants {
    public static long DELAY_OPEN_ADS = 1000L;
    public static long DELAY_FULL_ADS = 1000L;
    public static String tag_data = "clientConfig";
    public static String VIDEO_AUDIO_PATH = "Download";
    public static String log_tag = "mutils";

    public static String BACKEND_URL = "https://api.store-backend.example";
    public static String FACEBOOK_URL = "https://www.facebook.com";
    public static String INSTAGRAM_URL = "https://www.instagram.com";
    public static String TIKTOK_API_URL = "https://api16-core-c-useast2a.tiktokv.com";
    public static String TWITTER_API_URL = "https://cdn.syndication.twimg.com";
    public static String DAILYMOTION_API_URL = "https://www.dailymotion.com";
    public static String VIMEO_API_URL = "https://player.vimeo.com";
    public static String PINTEREST_URL = "https://www.pinterest.com";
    public static String YOUTUBE_API_URL = "https://www.youtube.com";
}
