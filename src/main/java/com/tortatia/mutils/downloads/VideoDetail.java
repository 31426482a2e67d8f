package com.tortatia.mutils.downloads;

/**
 * One stream of a video: where to fetch it, its kind and its thumbnail (empty when there is none).
 */
public class VideoDetail {
    private final String url;
    private final StreamQuality quality;
    private final String url_thumb;

    public VideoDetail(String url, StreamQuality quality, String url_thumb) {
        this.url = url;
        this.quality = quality;
        this.url_thumb = url_thumb == null ? "" : url_thumb;
    }

    public String getUrl() {
        return url;
    }

    public StreamQuality getQuality() {
        return quality;
    }

    public String getUrl_thumb() {
        return url_thumb;
    }

    @Override
    public String toString() {
        return quality + " " + url;
    }
}
