package com.tortatia.mutils.downloads;

/**
 * The site a link belongs to; ALL is the type of a screen that takes any of them.
 */
public enum DownloadType {
    ALL, YOUTUBE, FACEBOOK, INSTA, TIKTOK, TWITTER, DAILYMOTION, VIMEO, PINTEREST, OTHER
}
