package com.tortatia.mutils.downloads;

import java.util.List;

/**
 * What a fetcher found for one link: the link, its site, one VideoDetail per stream, a title for
 * the file and a thumbnail (empty when there is none).
 */
public class StreamOtherInfo {
    private final String link;
    private final DownloadType url_type;
    private final List<VideoDetail> urls_stream;
    private final String title_file;
    private final String url_thumb;

    public StreamOtherInfo(String link, DownloadType url_type, List<VideoDetail> urls_stream,
                           String title_file, String url_thumb) {
        this.link = link;
        this.url_type = url_type;
        this.urls_stream = urls_stream;
        this.title_file = title_file;
        this.url_thumb = url_thumb == null ? "" : url_thumb;
    }

    public String getLink() {
        return link;
    }

    public DownloadType getUrl_type() {
        return url_type;
    }

    public List<VideoDetail> getUrls_stream() {
        return urls_stream;
    }

    public String getTitle_file() {
        return title_file;
    }

    public String getUrl_thumb() {
        return url_thumb;
    }
}
