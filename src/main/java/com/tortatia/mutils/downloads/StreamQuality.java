package com.tortatia.mutils.downloads;

/**
 * The kind of one stream a fetcher found; its name is what a result row shows.
 */
public enum StreamQuality {
    HD, SD, NO_WATERMARK, WATERMARK, AUDIO
}
