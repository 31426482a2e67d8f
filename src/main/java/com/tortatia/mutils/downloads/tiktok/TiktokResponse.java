package com.tortatia.mutils.downloads.tiktok;

import java.util.List;

/**
 * The Gson model of the TikTok feed answer, with only the fields TiktokVideoFetch reads.
 */
public class TiktokResponse {
    public List<Aweme> aweme_list;

    public static class Aweme {
        public String desc;
        public Video video;
        public Music music;
    }

    public static class Video {
        public UrlList play_addr;
        public UrlList download_addr;
        public UrlList cover;
    }

    public static class Music {
        public UrlList play_url;
    }

    public static class UrlList {
        public String uri;
        public List<String> url_list;
    }
}
