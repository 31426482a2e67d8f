package com.tortatia.mutils.downloads;

/**
 * What a fetcher reports; callbacks may arrive on any thread. The message of onFetchedFail may be
 * null.
 */
public interface FetchListener {
    void requireLogin();

    void onFetchedSuccess(StreamOtherInfo detail);

    void onFetchedFail(String msg);
}
