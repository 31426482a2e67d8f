/*
 * A base activity for download screens: it checks a link against the screen's site, fetches it
 * with YtVideoFetch, lists the streams in a dialog and saves the chosen one through
 * Utils.saveStream. Fetch results arrive through a FetchListener and are posted to the UI thread
 * before any view or toast is made. Both stream downloads end in downloadOtherSite; the YouTube
 * one first adjusts the stored count.
 */
package com.tortatia.mutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.downloads.DownloadType;
import com.tortatia.mutils.downloads.FetchListener;
import com.tortatia.mutils.downloads.StreamOtherInfo;
import com.tortatia.mutils.downloads.VideoDetail;
import com.tortatia.mutils.downloads.YtVideoFetch;
import com.welmebex.itubevideodownloader.ExtractVideosAdater;

/**
 * A screen that downloads: fetches a YouTube link and offers its rows, and saves a chosen stream.
 */
public class DownloadYtActivity extends AdOverlayActivity {

    /** The sites this screen downloads from; ALL takes any. */
    protected DownloadType getDownloadType() {
        return DownloadType.ALL;
    }

    public void downloadYoutube(String url) {
        // Example: a screen of type TIKTOK given a youtu.be link gets the invalid-URL toast and no
        // fetch. A screen of type ALL fetches any link.
        if (getDownloadType() != DownloadType.ALL && Utils.getDownloadType(url) != getDownloadType()) {
            Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_SHORT).show();
            return;
        }
        YtVideoFetch.getVideo(this, url, new FetchListener() {
            // If the fetch asks for a login, nothing happens on this screen.
            @Override
            public void requireLogin() {
            }

            @Override
            public void onFetchedSuccess(StreamOtherInfo detail) {
                // Posted to the UI thread because showRows builds a RecyclerView and a dialog.
                runOnUiThread(() -> showRows(detail));
            }

            @Override
            public void onFetchedFail(String msg) {
                runOnUiThread(() -> Toast.makeText(DownloadYtActivity.this, msg, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void showRows(StreamOtherInfo detail) {
        // The list is built in code and set as the dialog's whole content, with one adapter row
        // per stream of the fetched detail.
        RecyclerView rows = new RecyclerView(this);
        rows.setLayoutManager(new LinearLayoutManager(this));
        rows.setAdapter(new ExtractVideosAdater(this, detail));
        new AlertDialog.Builder(this)
                .setTitle(detail.getTitle_file())
                .setView(rows)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Row 0 is HD: a user who is not premium spends one of the ad-free downloads ("luot") on it.
     */
    public void downloadYoutube(StreamOtherInfo info, int position) {
        SharedPreferences prefs = getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // This is -1 when never set, which the > 0 test treats like an empty count: nothing is
        // spent and the download still goes ahead.
        int downloads = prefs.getInt("luot", -1);
        // Example: a non-premium user with a count of 3 picking row 0 is left with 2. At 0 the row
        // is still saved; only the count stops. getClient must already be set, so the config has
        // to have loaded first.
        if (position == 0 && !AdsManager.getInstance().getClient().data.is_premium && downloads > 0) {
            prefs.edit().putInt("luot", downloads - 1).apply();
            // Keeps the observed count in step with the stored preference.
            new ViewModelProvider(this).get(NotifyViewModel.class).setDownloads(downloads - 1);
        }
        downloadOtherSite(info, position);
    }

    public void downloadOtherSite(StreamOtherInfo info, int position) {
        // position indexes getUrls_stream directly, so it must be within the list.
        VideoDetail stream = info.getUrls_stream().get(position);
        Utils.saveStream(this, stream.getUrl(), info.getTitle_file(), stream.getQuality());
    }
}
