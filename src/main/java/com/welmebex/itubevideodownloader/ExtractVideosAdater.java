/*
 * Lists the downloadable streams of one extracted video and routes each row's button to
 * DownloadYtActivity. A YouTube result always has two rows: row 0 is high quality and row 1 is low
 * quality. Row 0 is gated by premium status or by a remaining download count stored under "luot"
 * in shared preferences. On bind the count is passed to a shared NotifyViewModel, and an observer
 * on its LiveData relabels row 0 whenever it changes. Other sites get one row per stream, each
 * with its own thumbnail and quality name.
 */
package com.welmebex.itubevideodownloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.google.android.material.button.MaterialButton;
import com.tortatia.mutils.AdsManager;
import com.tortatia.mutils.DownloadYtActivity;
import com.tortatia.mutils.NotifyViewModel;
import com.tortatia.mutils.downloads.DownloadType;
import com.tortatia.mutils.downloads.StreamOtherInfo;
import com.tortatia.mutils.downloads.VideoDetail;

public class ExtractVideosAdater extends RecyclerView.Adapter<ExtractVideosAdater.ViewHolder> {

    /**
     * The activity serves as inflation context, ViewModel owner and lifecycle owner for the
     * observers, and it receives the download calls.
     */
    private final DownloadYtActivity mContext;
    private final StreamOtherInfo items;
    /**
     * Assigned in onCreateViewHolder, so binding relies on a holder having been created first.
     * Each call returns the same activity-scoped instance.
     */
    private NotifyViewModel notifyViewModel;

    public ExtractVideosAdater(DownloadYtActivity mContext, StreamOtherInfo items) {
        this.mContext = mContext;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_2, parent, false);
        ViewHolder holder = new ViewHolder(view);
        notifyViewModel = new ViewModelProvider(mContext).get(NotifyViewModel.class);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // This lookup runs for every row, including YouTube rows, so urls_stream must hold at least
        // getItemCount() entries.
        VideoDetail videoDetail = items.getUrls_stream().get(position);
        String title_file = items.getTitle_file();
        String url_thumb = items.getUrl_thumb();



        holder.txtTitle.setText(title_file);
        SharedPreferences prefs = mContext.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (items.getUrl_type() == DownloadType.YOUTUBE) {
            // -1 when the key was never stored, which counts as no downloads left.
            int downloadsLeft = prefs.getInt("luot", -1);
            notifyViewModel.setDownloads(downloadsLeft);

            // Premium users, or users with a positive count, can download any row. Otherwise only
            // row 0 sends the user to PurchaseActivity, while row 1 still downloads. downloadsLeft is
            // the value read at bind time.
            holder.btnDownload.setOnClickListener(v -> {
                if (AdsManager.getInstance().getClient().data.is_premium) {
                    mContext.downloadYoutube(items, position);
                } else {
                    if (downloadsLeft > 0) {
                        mContext.downloadYoutube(items, position);
                    } else {
                        if (position == 0) {
                            mContext.startActivity(new Intent(mContext, PurchaseActivity.class));
                        } else {
                            mContext.downloadYoutube(items, position);
                        }
                    }
                }
            });

            if (position==1) {
                holder.txtQuality.setText(mContext.getResources().getString(R.string.sd_low_quality));
            } else if (position==0) {
                // Same test as the click listener above: a non-premium user with zero or fewer
                // downloads sees the upgrade offer on row 0.
                if (!AdsManager.getInstance().getClient().data.is_premium && downloadsLeft <= 0) {
                    holder.txtQuality.setText(mContext.getResources().getString(R.string.hd_high_quality));
                    holder.btnDownload.setText(mContext.getResources().getString(R.string.upgrade_to_premium));
                    holder.btnDownload.setIconSize(72);
                    holder.btnDownload.setIcon(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_reward, mContext.getTheme()));
                } else {
                    holder.txtQuality.setText(mContext.getResources().getString(R.string.hd_high_quality));
                    // number_download is a format string filled with the remaining count, so a
                    // count of 3 is shown inside that label.
                    holder.btnDownload.setText(String.format(mContext.getResources().getString(R.string.number_download), downloadsLeft));
                }

            }

            // Whenever the shared download count changes, only row 0 is relabelled, and its click
            // listener replaces the one set above. A rebound row drops the observer of its last bind.
            if (holder.downloadsObserver != null) notifyViewModel.getDownloads().removeObserver(holder.downloadsObserver);
            // The observer is tied to the activity lifecycle, so updates arrive only while the
            // activity is started. Each observer keeps the position captured at its bind.
            notifyViewModel.getDownloads().observe(mContext, holder.downloadsObserver = integer -> {
                if (position==0) {
                    if (AdsManager.getInstance().getClient().data.is_premium) {
                        holder.txtQuality.setText(mContext.getResources().getString(R.string.hd_high_quality));
                        holder.btnDownload.setText(mContext.getResources().getString(R.string.download_video_audio));
                        holder.btnDownload.setOnClickListener(v -> mContext.downloadYoutube(items, position));
                    } else {
                        // Null or a count below 1 leads to the upgrade branch. For example, a
                        // value of 2 shows the count with a plain download icon.
                        if (integer!=null&&integer >= 1) {
                            holder.txtQuality.setText(mContext.getResources().getString(R.string.hd_high_quality));
                            holder.btnDownload.setText(String.format(mContext.getResources().getString(R.string.number_download), integer));
                            holder.btnDownload.setIcon(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_download_white_24dp, mContext.getTheme()));
                            holder.btnDownload.setOnClickListener(v -> mContext.downloadYoutube(items, position));
                        } else {
                            holder.txtQuality.setText(mContext.getResources().getString(R.string.hd_high_quality));
                            holder.btnDownload.setText(mContext.getResources().getString(R.string.upgrade_to_premium));
                            holder.btnDownload.setIconSize(72);
                            holder.btnDownload.setIcon(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_reward, mContext.getTheme()));
                            holder.btnDownload.setOnClickListener(v -> {
                                // Unlike the listener set at bind, this one re-reads the stored
                                // count at click time, so downloads added after the label was set
                                // still allow the download.
                                if (prefs.getInt("luot", -1) > 0) {
                                    mContext.downloadYoutube(items, position);
                                } else {
                                    mContext.startActivity(new Intent(mContext, PurchaseActivity.class));
                                }
                            });

                        }

                    }
                }
            });
        } else {
            // Non-YouTube rows download their own stream, and their thumbnail and quality name
            // replace the shared ones.
            holder.btnDownload.setOnClickListener(v -> mContext.downloadOtherSite(items, position));
            holder.btnDownload.setText(mContext.getResources().getString(R.string.download_video_audio));
            url_thumb = videoDetail.getUrl_thumb();
            holder.txtQuality.setText(videoDetail.getQuality().name());
        }


        // Double quotes are removed from the thumbnail URL before Glide loads it, so url_thumb
        // must not be null here.
        Glide.with(holder.imgThumb.getContext()).load(url_thumb.replace("\"","")).transform(new CenterCrop(), new RoundedCorners(30)).placeholder(R.mipmap.ic_launcher).into(holder.imgThumb);

    }

    @Override
    public int getItemCount() {
        // A null result shows an empty list. YouTube always shows two rows whatever the size of
        // urls_stream.
        if (items==null) return 0;
        if (items.getUrl_type() == DownloadType.YOUTUBE) {
            return 2;
        }
        return items.getUrls_stream().size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgThumb;
        private TextView txtTitle;
        private TextView txtQuality;
        private MaterialButton btnDownload;
        /**
         * The observer registered by this holder's latest bind, kept so that the next bind can
         * remove it first.
         */
        private Observer<Integer> downloadsObserver;

        public ViewHolder(@NonNull View view) {
            super(view);
            imgThumb = view.findViewById(R.id.imgThumb);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtQuality = view.findViewById(R.id.txtQuality);
            btnDownload = view.findViewById(R.id.btnDownload);
        }
    }
}
