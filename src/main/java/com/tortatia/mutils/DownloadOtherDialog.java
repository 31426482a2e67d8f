/*
 * A dialog fragment that shows a video's title and saves its stream through Utils.saveStream when
 * the download button is tapped. setInfo must be called before the dialog is shown, because
 * onCreateView reads the two fields it sets.
 */
package com.tortatia.mutils;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.downloads.DownloadType;

/**
 * Offers one video found on a page for download, under the given title.
 */
public class DownloadOtherDialog extends DialogFragment {
    private String streamUrl;
    private String title;

    public static DownloadOtherDialog newInstance(Activity activity) {
        return new DownloadOtherDialog();
    }

    public void setInfo(String streamUrl, String title, String pageUrl, DownloadType type) {
        // pageUrl and type are only logged; they don't change what is saved.
        Utils.logDebug(getClass(), type + " video on " + pageUrl);
        this.streamUrl = streamUrl;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_other, container, false);
        ((TextView) view.findViewById(R.id.txt_title)).setText(title);
        view.findViewById(R.id.btn_download_other).setOnClickListener(v -> {
            // quality is null here, so saveStream names the file with .mp4.
            Utils.saveStream(requireActivity(), streamUrl, title, null);
            dismiss();
        });
        view.findViewById(R.id.btn_cancel_other).setOnClickListener(v -> dismiss());
        return view;
    }
}
